/*
 * Checked exception carrying a message about missing module files or dependency cycles.
 */
package edu.fenmeno.lexwiki.installer;

	public class ModuleErrorException extends Exception {

		public ModuleErrorException(String msg) {
			super(msg);
	    }
		
	}

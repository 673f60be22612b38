/*
 * Callback that receives the log messages Module emits while resolving dependencies.
 */
package edu.fenmeno.lexwiki.installer;

public interface ModuleListener {
	
	public void logMessage(String message);
}

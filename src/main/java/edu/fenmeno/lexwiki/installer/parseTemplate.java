package edu.fenmeno.lexwiki.installer;

import java.io.BufferedReader;
import java.io.FileReader;

public class parseTemplate {
	public static void main(String[] args) throws Exception{
		String s = "";
		int offset = 6;
		String terminator = " (";
		String prefix = "Category:";
		String file = args.length > 0 ? args[0] : "C:/workspace/lexwiki-installer/src/categories.txt";
		StringBuilder sb = new StringBuilder();
		BufferedReader bf = new BufferedReader(new FileReader(file));
		while (s != null){
			s = bf.readLine();
			if (s != null){
				
			// Cuts at the first " (" only when it appears after index 0. Then the first six
			// characters are dropped, so "abcdefGenes (12)" becomes "Category:Genes". A line
			// shorter than that, such as a blank one, gives no category.
			s = s.substring(0, (s.indexOf(terminator) > 0)?s.indexOf(terminator):s.length());
			if (s.length() < offset) continue;
			sb.append(prefix);
			sb.append(s, offset, s.length());
			sb.append("\n");
			}
		}
		bf.close();
		System.out.println(sb);
		}
	}

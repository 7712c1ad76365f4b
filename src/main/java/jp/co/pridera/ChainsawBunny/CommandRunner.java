/*
 * Runs an external command in a child process, optionally in a given working directory, and
 * returns everything it printed, with stderr merged into stdout. Output is echoed to the console
 * as it is read. Any exception is printed, and the text read up to that point is returned.
 */
package jp.co.pridera.ChainsawBunny;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;

public final class CommandRunner {
	public final synchronized String runCommand(String[] cmds, String dir) {
		String ret = "";
		try {

			final ProcessBuilder pb = new ProcessBuilder(cmds);
			
			if (null != dir) {
				pb.directory(new File(dir));
			}
		
			pb.redirectErrorStream(true);
		
			Process process = pb.start();
			// The reader decodes across reads, so a character split between two reads stays whole.
			Reader reader = new InputStreamReader(process.getInputStream());

			char[] buffer = new char[1024];
			int count;
			while ((count = reader.read(buffer)) != -1) {
				System.out.println(new String(buffer, 0, count));
				ret = ret + new String(buffer, 0, count);
			}
			reader.close();
	
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
}

package jp.co.pridera.ChainsawBunny;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;

public final class CommandRunner {
	/**
	 * Returns combined stdout and stderr as read. On any exception it returns whatever was read so
	 * far, or an empty string. Because the method is synchronized, only one command runs at a time
	 * per instance.
	 */
	public final synchronized String runCommand(String[] cmds, String dir) {
		String ret = "";
		try {

			final ProcessBuilder pb = new ProcessBuilder(cmds);
			
			if (null != dir) {
				File dirFile = new File(dir);
				pb.directory(dirFile);
			}
		
			// With stderr merged there is one stream to drain, so the child cannot block on a full
			// error pipe.
			pb.redirectErrorStream(true);
		
			Process process = pb.start();
			// The reader decodes across reads, so a character split between two reads stays whole.
			Reader in0 = new InputStreamReader(process.getInputStream());

			char[] bb = new char[1024];
			ret = "";
			int count;
			while ((count = in0.read(bb)) != -1) {
				System.out.println(new String(bb, 0, count));
				ret = ret + new String(bb, 0, count);
			}
			in0.close();
	
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
}

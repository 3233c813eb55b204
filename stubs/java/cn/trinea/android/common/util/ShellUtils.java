// Stand-in for ShellUtils of the Trinea Android common library: runs a command through su or sh.
package cn.trinea.android.common.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ShellUtils {

	/** Writes the command and "exit" to the shell (su when isRoot, else sh) and waits for it. */
	public static CommandResult execCommand(String command, boolean isRoot, boolean isNeedResultMsg) {
		ProcessBuilder builder = new ProcessBuilder(isRoot ? "su" : "sh");
		if (!isNeedResultMsg) {
			builder.redirectOutput(ProcessBuilder.Redirect.DISCARD);
			builder.redirectError(ProcessBuilder.Redirect.DISCARD);
		}
		try {
			Process process = builder.start();
			OutputStream os = process.getOutputStream();
			os.write((command + "\nexit\n").getBytes("UTF-8"));
			os.close();
			String successMsg = null;
			String errorMsg = null;
			if (isNeedResultMsg) {
				successMsg = read(process.getInputStream());
				errorMsg = read(process.getErrorStream());
			}
			return new CommandResult(process.waitFor(), successMsg, errorMsg);
		} catch (IOException e) {
			// On an I/O error this stub puts the message in errorMsg; Trinea's ShellUtils returns
			// -1 with both messages null.
			return new CommandResult(-1, null, e.getMessage());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return new CommandResult(-1, null, e.getMessage());
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toString("UTF-8");
	}

	public static class CommandResult {
		/** The shell's exit code, -1 when it could not run. */
		public int result;
		public String successMsg;
		public String errorMsg;

		public CommandResult(int result, String successMsg, String errorMsg) {
			this.result = result;
			this.successMsg = successMsg;
			this.errorMsg = errorMsg;
		}
	}
}

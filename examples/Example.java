/*
 * Runs one full session of the kit against a listening socket on a free loopback port, which
 * stands in for the print server: set options, start, reserve one batch number, create a batch,
 * add one image and image job per argument, list the jobs, send the batch and stop. Each call
 * returns a status and leaves its results in the kit's static output fields.
 */
import static com.renvorio.pfdf.ConnectionKit.*;

import com.renvorio.pfdf.ConnectionKit;
import java.net.*;
import java.util.Arrays;

// a caller of the kit, printing each call's status and what it read back
public class Example
{
	public static void main(String [] inImagePaths) throws Exception
	{
		if (inImagePaths.length == 0)
		{
			System.out.println("usage: Example.java IMAGE...");
			return;
		}
		ServerSocket	server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));	// stands for the print server
		ConnectionKit	kit = new ConnectionKit();
		int				batch;

		// Java evaluates the concatenation left to right, so each output field is read just after
		// the call that set it, and batch takes the handle from dllCreateBatch.
		System.out.println("options " + kit.dllSetPathOptions(".", ".", ".", ".", ".", ".", ".", ".")
			+ kit.dllSetConnectionOptions("", "127.0.0.1", server.getLocalPort(), 0) + kit.dllSetClientOptions(1, 1, "", 0, "", "", "", false)
			+ ", start " + kit.dllStartCK() + ", batch number " + kit.dllRequestBatchNumbers(1, 1) + " " + m_outIntArray[0]
			+ ", batch " + kit.dllCreateBatch(1, 1, 1) + " " + (batch = m_outHandle));
		for (String path : inImagePaths)
			System.out.println("image " + kit.dllAddImage(batch, path, "", "", "", 0, false) + " " + m_outHandle
				+ ", job " + kit.dllAddImageJob(batch, m_outHandle, 0, 1, 1) + " " + m_outHandle);
		System.out.println("jobs " + kit.dllGetJobList(batch, 0) + " " + Arrays.toString(m_outHandleList)
			+ ", send " + kit.dllSendBatch(batch) + " oracle id " + m_outInt + ", stop " + kit.dllStopCK());
	}
}

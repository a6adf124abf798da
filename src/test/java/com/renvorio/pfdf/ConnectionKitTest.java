/*
 * Tests the kit by subclassing it, so each test can read the output fields directly. The start
 * method runs before each test: it opens a loopback socket as the server, sets the options, starts
 * the kit, reserves one number for a batch type not used before, and creates a batch holding one
 * image. Across the tests, status 0 means success, -2 is expected once the server or the kit is
 * stopped, and -1 when an argument or state is rejected.
 */
package com.renvorio.pfdf;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import org.junit.jupiter.api.*;

// each test is a kit started against a socket for the print server, with a batch and an image
class ConnectionKitTest extends ConnectionKit
{
	/**
	 * This is static because JUnit makes a new instance for each test; each start raises it by
	 * one, so no two tests share a batch type.
	 */
	static int		type;
	ServerSocket	server;
	int				batch, image;

	@BeforeEach
	void start() throws Exception
	{
		server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		dllSetPathOptions("", "", "", "", "/thumbs", "", "", "");
		dllSetClientOptions(1, 2, "", 0, "", "", "", true);
		dllSetConnectionOptions("", "127.0.0.1", server.getLocalPort(), 10);
		assertEquals(0, dllStartCK());
		// A second dllCreateBatch without a fresh reservation is expected to return -1, so one
		// number is reserved here and another is reserved before any later batch.
		dllRequestBatchNumbers(++type, 1);
		batch = handle(dllCreateBatch(type, 1, type));
		image = handle(dllAddImage(batch, "/a.jpg", "", "", "", 0, false));
	}

	// m_outHandle after a call that returned 0
	int handle(int inStatus)
	{
		// A failed status stops the test here, before it can read an m_outHandle left over from an
		// earlier call.
		assertEquals(0, inStatus);
		return m_outHandle;
	}

	@Test
	void startsOnlyWhileTheServerAnswers() throws Exception
	{
		// Stopping first lets dllStartCK run again, now with the socket closed.
		dllStopCK();
		server.close();
		assertEquals(-2, dllStartCK());
	}

	@Test
	void checksConnections() throws Exception
	{
		String	port = "" + server.getLocalPort();
		assertEquals(0, dllCheckConnection("127.0.0.1", port, 1000));
		server.close();
		assertEquals(-2, dllCheckConnection("127.0.0.1", port, 1000));
		assertEquals(-1, dllCheckConnection("", port, 1000));
	}

	@Test
	void requestsBatchNumbers()
	{
		dllRequestBatchNumbers(type, 2);
		// Keep the array before dllGetLocalBatchNumbers sets m_outIntArray again.
		int []	numbers = m_outIntArray;
		dllGetLocalBatchNumbers(type);
		assertArrayEquals(numbers, m_outIntArray);
		assertEquals(2, numbers.length);
		dllStopCK();
		assertEquals(-2, dllRequestBatchNumbers(type, 2));
	}

	@Test
	void createsSavesLoadsAndDestroysBatches()
	{
		assertEquals(-1, dllCreateBatch(type, 1, 1));
		assertEquals(-1, dllLoadLocalBatch(type));
		// A load returns -1 until the batch is saved, and -1 again after it is destroyed.
		dllSaveBatch(batch);
		assertEquals(batch, handle(dllLoadLocalBatch(type)));
		dllDestroyBatch(batch);
		assertEquals(-1, dllLoadLocalBatch(type));
	}

	// the statuses add up to 0 only when each is 0
	@Test
	void sendsAndRequestsBatches()
	{
		dllGetBatchAttyInt(batch, 8);
		int		number = m_outInt;
		// Requesting by the number fails until the batch has been sent.
		assertEquals(-1, dllRequestBatchBN(number));
		dllSendBatch(batch);
		assertEquals(0, dllRequestBatchOID(m_outInt) + dllUnrequestBatch(batch) + dllRequestBatchBN(number) + dllUnrequestBatch(batch)
			+ dllRequestBatchDN(type) + dllUnrequestBatch(batch) + dllRequestBatchWT(number) + dllUnrequestBatch(batch)
			+ dllRequestBatchWTEx(type, number));
		// The last request, which is not undone, leaves the handle, so a second request by number
		// fails.
		assertEquals(batch, m_outHandle);
		assertEquals(-1, dllRequestBatchBN(number));
	}

	@Test
	void addsSendsAndRemovesImages() throws Exception
	{
		File	file = File.createTempFile("photo", ".jpg");
		int		i = handle(dllAddImage(batch, file.getPath(), "", "", "", 0, false));
		assertEquals(-1, dllAddImage(batch, "", "", "", "", 0, false));
		dllGetThumbnail(i);
		// The thumbnail path is the fifth path option plus the image's file name.
		assertEquals("/thumbs/" + file.getName(), m_outString);
		dllGetImage(i);
		assertEquals(file.getPath(), m_outString);
		// Removing with true is expected to delete the image file itself.
		assertEquals(0, dllSendImage(i) + dllRemoveImage(batch, true, 2));
		assertFalse(file.exists());
	}

	@Test
	void addsListsFinishesAndRemovesJobs()
	{
		int		orderJob = handle(dllAddOrderJob(batch, 700, 0, 1, 1)), imageJob = handle(dllAddImageJob(batch, image, 0, 1, 2));
		dllRequestBatchNumbers(type, 1);
		// The image belongs to the first batch, so adding its job to the new batch fails.
		assertEquals(-1, dllAddImageJob(handle(dllCreateBatch(type, 1, 1)), image, 0, 1, 3));
		dllGetJobList(batch, image);
		assertArrayEquals(new int [] { imageJob }, m_outHandleList);
		dllGetJobImageList(orderJob);
		assertArrayEquals(new int [] { image }, m_outHandleList);
		// The array elements are evaluated left to right, so the second finish or remove of the
		// same job returns -1.
		assertArrayEquals(new int [] { 0, -1, 0, -1 },
			new int [] { dllFinishJob(imageJob), dllFinishJob(imageJob), dllRemoveJob(orderJob), dllRemoveJob(orderJob) });
	}

	@Test
	void addsAndListsEvents()
	{
		int		e = handle(dllAddBatchEvent(batch, 1, "", ""));
		assertEquals(-1, dllAddBatchEvent(image, 1, "", ""));
		dllGetBatchEventList(batch);
		assertArrayEquals(new int [] { e }, m_outHandleList);
		e = handle(dllAddOrderEvent(800, 2, "", ""));
		dllGetOrderEventList(800);
		assertArrayEquals(new int [] { e }, m_outHandleList);
	}

	@Test
	void readsAndWritesAttributes()
	{
		int		e = handle(dllAddOrderEvent(900, 6, "", "")), j = handle(dllAddImageJob(batch, image, 0, 1, 2));
		// Setters go through the job handle j, and the batch string is read back through the
		// image, so all of them reach the same batch and image.
		assertEquals(0, dllSetBatchAttyStr(j, 3, "patient") + dllSetImageAttyBool(j, 6, true) + dllSetJobAttyInt(j, 1, 5)
			+ dllSetEventAttyStr(e, 1, "text") + dllGetBatchAttyStr(image, 3));
		assertEquals("patient", m_outString);
		dllGetImageAttyBool(image, 6);
		assertTrue(m_outBool);
		dllGetJobAttyInt(j, 1);
		assertEquals(5, m_outInt);
		dllGetOrderAttyInt(e, 0);
		// Order attribute 0 gives back the order number the event was added with.
		assertEquals(900, m_outInt);
		dllGetEventAttyStr(e, 1);
		assertEquals("text", m_outString);
		assertEquals(-1, dllGetBatchAttyInt(batch, 10));
	}
}

/*
 * Binds Java to a native library named ConnectionKit and exposes its entry points as native
 * instance methods that all return int. A static initializer loads the library once, when the
 * class is initialised, so every native method can link to it on its first call. Every parameter
 * is an int, String or boolean, and the meaning of the ints named handles, numbers, IDs, flags and
 * attributes lies entirely with the native side. The public static fields at the end are never
 * assigned in this class, so whatever they hold is written from outside it.
 */
package com.renvorio.pfdf;

/**
 * JNI finds each native method by a name built from the package, class and method names, so
 * renaming any of them makes the call fail with UnsatisfiedLinkError. No method name is
 * overloaded, so the short JNI names are enough.
 */
public class ConnectionKit
{
	/**
	 * Runs once, before the first instance is created or a static field is used. If the library is
	 * not on java.library.path, loadLibrary throws UnsatisfiedLinkError, class initialisation
	 * fails and later uses of the class raise NoClassDefFoundError.
	 */
	static
	{
		// The JVM maps the bare name per platform, for example to ConnectionKit.dll on Windows or
		// libConnectionKit.so on Linux.
		System.loadLibrary("ConnectionKit");
	}

	// native methods


	public native	int		dllSetPathOptions(
							String		inConfigPath,
							String		inLogPath,
							String		inStorePath,
							String		inPrintPath,
							String		inThumbPath,
							String		inTempPath,
							String		inReportPath,
							String		inAddInPath);

	/**
	 * The port is an int here, while dllCheckConnection takes it as a String.
	 */
	public native	int		dllSetConnectionOptions(
							String		inPrinterName,
							String		inIP,
							int			inPort,
							int			inPulseInterval);

	/**
	 * The batch type is a String here, but the batch calls below take it as an int.
	 */
	public native	int		dllSetClientOptions(
							int		inClientIdentity,
							int		inConsoleIdentity,
							String		inClientName,
							int			inOptions,
							String		inLogLevel,
							String		inStoreFormat,
							String		inBatchType,
							boolean		inBoolVal);


	public native	int		dllStartCK();
	public native	int		dllStopCK();
	/**
	 * The port arrives as text and the timeout as an int, and both go to native code unchanged.
	 */
	public native	int		dllCheckConnection(String	inIP,
					 						String	inPort,
				 							int		inTimeout);

	public native	int		dllRequestBatchNumbers(int		inBatchType,
	 												int		inAmount);

	public native	int		dllGetLocalBatchNumbers(int		inBatchType);
	public native	int		dllLoadLocalBatch(int			inBatchType);
	public native	int		dllRequestBatchBN(int			inBatchNumber);
	public native	int		dllRequestBatchDN(int			inDeviceNumber);
	public native	int		dllRequestBatchOID(int			inOracleID);
	public native	int		dllRequestBatchWT(int			inBatchNumber);
	/**
	 * This variant takes a batch type beside the number, while dllRequestBatchWT takes the number
	 * alone.
	 */
	public native	int		dllRequestBatchWTEx(int			inBatchType,
												int			inBatchNumber);
	
	public native	int		dllCreateBatch(int				inBatchType,
											int				inConsoleNumber,
											int				inDeviceNumber);

	public native	int		dllDestroyBatch(int 			inBatchHandle);
	public native	int		dllSaveBatch(int 				inBatchHandle);
	/**
	 * inBatchFlags is a plain int passed through. Any bit meanings are defined natively.
	 */
	public native	int		dllSaveBatchAs(int 				inBatchHandle,
											String			inPatientBase,
											int				inBatchFlags);
	public native	int		dllSendBatch(int				inBatchHandle);
	public native	int		dllUnrequestBatch(int			inBatchHandle);

	public native	int		dllAddImage(int 				inBatchHandle,
										String				inImagePath,
										String				inJobDescription,
										String				inImageDescription,
										String				inPrinterType,
										int					inPrintFlags,
										boolean				inFromOracleImage);

	/**
	 * The image is chosen by its number within the batch, unlike dllGetImage, dllGetThumbnail and
	 * dllSendImage, which take an image handle.
	 */
	public native	int		dllRemoveImage(int 				inBatchHandle,
											boolean			inRemoveFile,
											int				inImageNumber);
	public native	int		dllGetImage(int 				inImageHandle);
	public native	int		dllGetThumbnail(int 			inImageHandle);
	public native	int		dllSendImage(int 				inImageHandle);
	public native	int		dllGetJobList(int 				inBatchHandle,
											int				inImageHandle);

	public native	int		dllGetJobImageList(int			inJobHandle);

	/**
	 * Takes the same flags, copy count and order number as dllAddImageJob and differs only in
	 * keying the job by order ID instead of by image handle.
	 */
	public native	int		dllAddOrderJob(int 				inBatchHandle,
											int				inOrderID,
 											int 			inSPFlags,
 											int 			inCpyCount,
 											int 			inOrderNumber);

	public native	int		dllAddImageJob(int 				inBatchHandle,
											int				inImageHandle,
 											int 			inSPFlags,
 											int 			inCpyCount,
 											int 			inOrderNumber);

	public native	int		dllRemoveJob(int 				inJobHandle);
	public native	int		dllFinishJob(int 				inJobHandle);

	public native	int		dllGetBatchEventList(int 		inBatchHandle);
	public native	int		dllGetOrderEventList(int 		inOrderID);
	/**
	 * Has the same shape as dllAddOrderEvent, with a batch handle in place of an order ID.
	 */
	public native	int		dllAddBatchEvent(int 			inBatchHandle,
											int				inEventType,
											String			inEventText,
											String			inData);

	public native	int		dllAddOrderEvent(int 			inOrderID,
											int				inEventType,
											String			inEventText,
											String			inData);

	// batch event handling
	public native	int		dllGetBatchAttyInt(int 			inEventHandle,
											int				inBatchAttribute);
	public native	int		dllGetBatchAttyBool(int 		inEventHandle,
											int				inBatchAttribute);
	/**
	 * Reads a string attribute but is declared to return int, so the string itself cannot come
	 * back as the return value. The same holds for every Get...Str and Get...Bool accessor in this
	 * class.
	 */
	public native	int		dllGetBatchAttyStr(int 			inEventHandle,
											int				inBatchAttribute);
	/**
	 * Every setter family takes an event handle plus an attribute int, not the batch, order, image
	 * or job handle used by the calls above.
	 */
	public native	int		dllSetBatchAttyInt(int 			inEventHandle,
											int				inBatchAttribute,
											int				inAttrValue);
	public native	int		dllSetBatchAttyBool(int 		inEventHandle,
											int				inBatchAttribute,
											boolean			inAttrValue);
	public native	int		dllSetBatchAttyStr(int 			inEventHandle,
											int				inBatchAttribute,
											String			inAttrValue);

	// order event handling
	public native	int		dllGetOrderAttyInt(int 			inEventHandle,
											int				inOrderAttribute);
	public native	int		dllGetOrderAttyBool(int 		inEventHandle,
											int				inOrderAttribute);
	public native	int		dllGetOrderAttyStr(int 			inEventHandle,
											int				inOrderAttribute);
	public native	int		dllSetOrderAttyInt(int 			inEventHandle,
											int				inOrderAttribute,
											int				inAttrValue);
	public native	int		dllSetOrderAttyBool(int 		inEventHandle,
											int				inOrderAttribute,
											boolean			inAttrValue);
	public native	int		dllSetOrderAttyStr(int 			inEventHandle,
											int				inOrderAttribute,
											String			inAttrValue);

	// image event handling
	public native	int		dllGetImageAttyInt(int 			inEventHandle,
											int				inImageAttribute);
	public native	int		dllGetImageAttyBool(int 		inEventHandle,
											int				inImageAttribute);
	public native	int		dllGetImageAttyStr(int 			inEventHandle,
											int				inImageAttribute);
	public native	int		dllSetImageAttyInt(int 			inEventHandle,
											int				inImageAttribute,
											int				inAttrValue);
	public native	int		dllSetImageAttyBool(int 		inEventHandle,
											int				inImageAttribute,
											boolean			inAttrValue);
	public native	int		dllSetImageAttyStr(int 			inEventHandle,
											int				inImageAttribute,
											String			inAttrValue);

	// job event handling
	public native	int		dllGetJobAttyInt(int 			inEventHandle,
											int				inJobAttribute);
	public native	int		dllGetJobAttyBool(int 			inEventHandle,
											int				inJobAttribute);
	public native	int		dllGetJobAttyStr(int 			inEventHandle,
											int				inJobAttribute);
	public native	int		dllSetJobAttyInt(int 			inEventHandle,
											int				inJobAttribute,
											int				inAttrValue);
	public native	int		dllSetJobAttyBool(int 			inEventHandle,
											int				inJobAttribute,
											boolean			inAttrValue);
	public native	int		dllSetJobAttyStr(int 			inEventHandle,
											int				inJobAttribute,
											String			inAttrValue);

	// event handling
	public native	int		dllGetEventAttyInt(int 			inEventHandle,
											int				inEventAttribute);
	/**
	 * The plain event accessors mirror the batch, order, image and job families with the same
	 * parameter pattern.
	 */
	public native	int		dllGetEventAttyBool(int 		inEventHandle,
											int				inEventAttribute);
	public native	int		dllGetEventAttyStr(int 			inEventHandle,
											int				inEventAttribute);
	public native	int		dllSetEventAttyInt(int 			inEventHandle,
											int				inEventAttribute,
											int				inAttrValue);
	public native	int		dllSetEventAttyBool(int 		inEventHandle,
											int				inEventAttribute,
											boolean			inAttrValue);
	public native	int		dllSetEventAttyStr(int 			inEventHandle,
											int				inEventAttribute,
											String			inAttrValue);

	/**
	 * Static, so one value is shared by all instances. It is not final and nothing here assigns
	 * it, so it stays 0 until code elsewhere writes it.
	 */
	public static	int			m_outHandle;
	/**
	 * Starts as null, like the other array and String fields, so a reader must handle null before
	 * indexing.
	 */
	public static	int []		m_outHandleList;
	public static	int			m_outInt;
	/**
	 * Has the type that the ...Str getters cannot return directly. It starts as null.
	 */
	public static	String		m_outString;
	/**
	 * Has the type that the ...Bool getters cannot return directly. It starts as false.
	 */
	public static	boolean		m_outBool;
	public static	int []		m_outIntArray;
	public static	String []	m_outStringArray;

}

// Stand-in for the maker's native ConnectionKit library and its print server.
#define _GNU_SOURCE
#include <jni.h>
#include <netdb.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define MAX		1024

enum { BATCH = 1, IMAGE, JOB, ORDER, EVENT, NUMBER };

// item 0 is the kit: port, last batch number and oracle id in values 0, 8, 9; host, thumbnail path,
// checked host and port in texts 0 to 3
typedef struct
{
	int		kind;
	int		owner;			// the batch, an image job's image, an order event's order
	int		count;
	int		done;			// saved batch, finished job
	int		requested;
	int		value[10];
	char *	text[10];
} Item;

static Item		item[MAX];
static int		server = -1;

#define CK(name, ...)	jint Java_com_renvorio_pfdf_ConnectionKit_##name(JNIEnv *env, jobject self, ##__VA_ARGS__)
#define ON(name, KIND, action, ...)	CK(name, jint inHandle, ##__VA_ARGS__) { return find(inHandle, KIND) ? (action) : -1; }
#define REQUEST(name, slot)		CK(name, jint inValue) { return request(env, slot, inValue, slot, inValue); }

#define KIT							(*env)->FindClass(env, "com/renvorio/pfdf/ConnectionKit")
#define OUT(Type, name, sig, val)	((*env)->SetStatic##Type##Field(env, KIT, (*env)->GetStaticFieldID(env, KIT, name, sig), val), 0)
#define HANDLE(h)					OUT(Int, "m_outHandle", "I", h)
#define STRING(s)					OUT(Object, "m_outString", "Ljava/lang/String;", (*env)->NewStringUTF(env, s))

static int outArray(JNIEnv *env, const char *inName, jint *inValues, int inCount)
{
	jintArray	array = (*env)->NewIntArray(env, inCount);

	(*env)->SetIntArrayRegion(env, array, 0, inCount, inValues);
	return OUT(Object, inName, "[I", array);
}

static int made(JNIEnv *env, int inHandle)
{
	return inHandle ? HANDLE(inHandle) : -1;
}

static void put(JNIEnv *env, int inHandle, int inAttribute, jstring inText)
{
	const char	*chars = (*env)->GetStringUTFChars(env, inText, NULL);

	item[inHandle].text[inAttribute] = strdup(chars);
	(*env)->ReleaseStringUTFChars(env, inText, chars);
}

static int make(int inKind, int inOwner, int inValue)
{
	int		h = 1;

	while (h < MAX && item[h].kind)
		h++;
	if (h == MAX)
		return 0;
	item[h] = (Item) { inKind, inOwner, .value = { inValue } };
	return h;
}

static int find(int inHandle, int inKind)
{
	return inHandle > 0 && inHandle < MAX && item[inHandle].kind == inKind ? inHandle : 0;
}

static int first(int inKind, int inDone, int inValue)
{
	for (int h = 1; h < MAX; h++)
		if (item[h].kind == inKind && item[h].done >= inDone && item[h].value[0] == inValue)
			return h;
	return 0;
}

static int reach(int inHandle, int inKind)
{
	while (inHandle > 0 && inHandle < MAX && item[inHandle].kind != inKind)
		inHandle = item[inHandle].owner;
	return find(inHandle, inKind);
}

static int drop(int inHandle)
{
	for (int h = 1; h < MAX; h++)
		if (item[h].kind && item[h].owner == inHandle)
			drop(h);
	memset(&item[inHandle], 0, sizeof(Item));
	return 0;
}

static int list(JNIEnv *env, int inKind, int inOwner, int inImage)
{
	jint	found[MAX];
	int		n = 0;

	for (int h = 1; h < MAX; h++)
		if (item[h].kind == inKind && reach(h, item[inOwner].kind) == inOwner && (!inImage || item[h].owner == inImage))
			found[n++] = h;
	return outArray(env, "m_outHandleList", found, n);
}

// a connected socket; -1 when unresolved, -2 when refused or timed out
static int connectTo(const char *inHost, const char *inPort, int inTimeout)
{
	struct addrinfo	*address;
	struct timeval	limit = { inTimeout / 1000, inTimeout % 1000 * 1000 };
	int				fd, failed;

	if (!inHost || !*inHost || getaddrinfo(inHost, inPort, NULL, &address))
		return -1;
	fd = socket(address->ai_family, SOCK_STREAM, 0);
	setsockopt(fd, SOL_SOCKET, SO_SNDTIMEO, &limit, sizeof limit);
	failed = connect(fd, address->ai_addr, address->ai_addrlen);
	freeaddrinfo(address);
	if (failed)
		close(fd);
	return failed ? -2 : fd;
}

static int order(int inOrderID)
{
	int		h = first(ORDER, 0, inOrderID);

	return h ? h : make(ORDER, 0, inOrderID);
}

static int sendItem(JNIEnv *env, int inHandle)
{
	if (server < 0)
		return -2;
	item[inHandle].value[9] = ++item[0].value[9];
	return OUT(Int, "m_outInt", "I", item[0].value[9]);
}

static int request(JNIEnv *env, int inSlot, int inValue, int inSlot2, int inValue2)
{
	if (server < 0)
		return -2;
	for (int h = 1; h < MAX; h++)
		if (find(h, BATCH) && item[h].value[9] && !item[h].requested && item[h].value[inSlot] == inValue && item[h].value[inSlot2] == inValue2)
			return item[h].requested = 1, HANDLE(h);
	return -1;
}

CK(dllSetPathOptions,	jstring inConfigPath, jstring inLogPath, jstring inStorePath, jstring inPrintPath,
						jstring inThumbPath, jstring inTempPath, jstring inReportPath, jstring inAddInPath)
{
	return put(env, 0, 1, inThumbPath), 0;
}

CK(dllSetConnectionOptions, jstring inPrinterName, jstring inIP, jint inPort, jint inPulseInterval)
{
	put(env, 0, 0, inIP);
	return item[0].value[0] = inPort, 0;
}

CK(dllSetClientOptions,	jint inClientIdentity, jint inConsoleIdentity, jstring inClientName, jint inOptions,
						jstring inLogLevel, jstring inStoreFormat, jstring inBatchType, jboolean inBoolVal)
{
	return 0;
}

CK(dllStartCK)
{
	char	port[16];

	snprintf(port, sizeof port, "%d", item[0].value[0]);
	server = connectTo(item[0].text[0], port, 3000);
	return server < 0 ? -2 : 0;
}

CK(dllStopCK)
{
	if (server >= 0)
		close(server);
	return server = -1, 0;
}

CK(dllCheckConnection, jstring inIP, jstring inPort, jint inTimeout)
{
	int		fd;

	put(env, 0, 2, inIP);
	put(env, 0, 3, inPort);
	fd = connectTo(item[0].text[2], item[0].text[3], inTimeout);
	return fd < 0 ? fd : close(fd);
}

CK(dllRequestBatchNumbers, jint inBatchType, jint inAmount)
{
	jint	numbers[MAX];
	int		i = 0, h;

	if (server < 0)
		return -2;
	while (i < inAmount && (h = make(NUMBER, 0, inBatchType)))
		numbers[i++] = item[h].value[8] = ++item[0].value[8];
	return outArray(env, "m_outIntArray", numbers, i);
}

CK(dllGetLocalBatchNumbers, jint inBatchType)
{
	jint	numbers[MAX];
	int		n = 0;

	for (int h = 1; h < MAX; h++)
		if (find(h, NUMBER) && item[h].value[0] == inBatchType)
			numbers[n++] = item[h].value[8];
	return outArray(env, "m_outIntArray", numbers, n);
}

CK(dllLoadLocalBatch, jint inBatchType) { return made(env, first(BATCH, 1, inBatchType)); }

// the first local number becomes the batch
CK(dllCreateBatch, jint inBatchType, jint inConsoleNumber, jint inDeviceNumber)
{
	int		h = first(NUMBER, 0, inBatchType);

	if (!h)
		return -1;
	item[h].kind = BATCH;
	item[h].value[2] = inDeviceNumber;
	return HANDLE(h);
}

REQUEST(dllRequestBatchBN, 8)
REQUEST(dllRequestBatchDN, 2)
REQUEST(dllRequestBatchOID, 9)
REQUEST(dllRequestBatchWT, 8)
CK(dllRequestBatchWTEx, jint inBatchType, jint inBatchNumber) { return request(env, 0, inBatchType, 8, inBatchNumber); }

ON(dllDestroyBatch, BATCH, drop(inHandle))
ON(dllSaveBatch, BATCH, (item[inHandle].done = 1, 0))
ON(dllSendBatch, BATCH, sendItem(env, inHandle))
ON(dllSendImage, IMAGE, sendItem(env, inHandle))
ON(dllUnrequestBatch, BATCH, item[inHandle].requested ? item[inHandle].requested = 0 : -1)
ON(dllGetImage, IMAGE, STRING(item[inHandle].text[0]))
ON(dllRemoveJob, JOB, drop(inHandle))
ON(dllFinishJob, JOB, item[inHandle].done ? -1 : (item[inHandle].done = 1, 0))
ON(dllGetBatchEventList, BATCH, list(env, EVENT, inHandle, 0))
ON(dllGetJobImageList, JOB, list(env, IMAGE, item[inHandle].owner, 0))

ON(dllSaveBatchAs, BATCH, (item[inHandle].done = 1, 0), jstring inPatientBase, jint inBatchFlags)

CK(dllAddImage,	jint inBatchHandle, jstring inImagePath, jstring inJobDescription, jstring inImageDescription,
				jstring inPrinterType, jint inPrintFlags, jboolean inFromOracleImage)
{
	int		h = find(inBatchHandle, BATCH) && (*env)->GetStringLength(env, inImagePath) ? make(IMAGE, inBatchHandle, 0) : 0;

	if (!h)
		return -1;
	put(env, h, 0, inImagePath);
	item[h].value[8] = ++item[inBatchHandle].count;
	return HANDLE(h);
}

CK(dllRemoveImage, jint inBatchHandle, jboolean inRemoveFile, jint inImageNumber)
{
	for (int h = 1; h < MAX; h++)
		if (find(h, IMAGE) && item[h].owner == inBatchHandle && item[h].value[8] == inImageNumber)
		{
			if (inRemoveFile)
				unlink(item[h].text[0]);
			return drop(h);
		}
	return -1;
}

CK(dllGetThumbnail, jint inImageHandle)
{
	char	thumb[4096];

	if (!find(inImageHandle, IMAGE))
		return -1;
	snprintf(thumb, sizeof thumb, "%s/%s", item[0].text[1], basename(item[inImageHandle].text[0]));
	return STRING(thumb);
}

ON(dllGetJobList, BATCH, list(env, JOB, inHandle, inImageHandle), jint inImageHandle)

ON(dllAddOrderJob, BATCH, (order(inOrderID), made(env, make(JOB, inHandle, inOrderID))),
	jint inOrderID, jint inSPFlags, jint inCpyCount, jint inOrderNumber)

ON(dllAddImageJob, BATCH, find(inImageHandle, IMAGE) && item[inImageHandle].owner == inHandle ?
	made(env, make(JOB, inImageHandle, inImageHandle)) : -1,
	jint inImageHandle, jint inSPFlags, jint inCpyCount, jint inOrderNumber)

CK(dllGetOrderEventList, jint inOrderID)
{
	return list(env, EVENT, order(inOrderID), 0);
}

ON(dllAddBatchEvent, BATCH, made(env, make(EVENT, inHandle, inEventType)), jint inEventType, jstring inEventText, jstring inData)

CK(dllAddOrderEvent, jint inOrderID, jint inEventType, jstring inEventText, jstring inData)
{
	return made(env, make(EVENT, order(inOrderID), inEventType));
}

#define ATT(name, KIND, action, ...) \
CK(name, jint inHandle, jint inAttribute, ##__VA_ARGS__) \
{ \
	int		h = inAttribute >= 0 && inAttribute <= 9 ? reach(inHandle, KIND) : 0; \
	return h ? (action) : -1; \
}

#define ATTY(Kind, KIND) \
ATT(dllGet##Kind##AttyInt, KIND, OUT(Int, "m_outInt", "I", item[h].value[inAttribute])) \
ATT(dllGet##Kind##AttyBool, KIND, OUT(Boolean, "m_outBool", "Z", item[h].value[inAttribute] != 0)) \
ATT(dllGet##Kind##AttyStr, KIND, STRING(item[h].text[inAttribute])) \
ATT(dllSet##Kind##AttyInt, KIND, (item[h].value[inAttribute] = inAttrValue, 0), jint inAttrValue) \
ATT(dllSet##Kind##AttyBool, KIND, (item[h].value[inAttribute] = inAttrValue, 0), jboolean inAttrValue) \
ATT(dllSet##Kind##AttyStr, KIND, (put(env, h, inAttribute, inAttrValue), 0), jstring inAttrValue)

ATTY(Batch, BATCH)
ATTY(Order, ORDER)
ATTY(Image, IMAGE)
ATTY(Job, JOB)
ATTY(Event, EVENT)

/*
 * Server-side end of the firmware download protocol for one device: requests are byte messages
 * whose first byte is an opcode and second byte the target, and processIncomingMessage decodes the
 * replies. A load sends an info request; the info response triggers a download request; a
 * zero-status download response starts the block stream, which runs on getData chunks and block
 * acknowledgements until the offset reaches the image length. A complete request follows, and its
 * response sets the final status. Every change to status or DCTstatus notifies the single message
 * listener.
 */
package net.syralia.fw.extension;

import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

import net.syralia.edp.common.message.AbstractIncomingMessageEnd;
import net.syralia.edp.common.message.Message;
import net.syralia.edp.common.message.MessageImpl;
import net.syralia.edp.common.message.OutgoingMessageReceiver;
import net.syralia.edp.server.Facility;
import net.syralia.edp.server.FacilityMessageListener;
import net.syralia.protocol.common.DeviceIdentifier;
import net.syralia.util.lang.ByteUtil;
import net.syralia.util.log.Log;

public class FirmwareFacility extends AbstractIncomingMessageEnd implements Facility
{
  private static final String PROP_CHUNKSIZE = "firmware.download.chunksize";
  private static final String PROP_ACK_BLOCK = "firmware.download.ack.block";
  private static final String PROP_HIGH_WATER_MARK = "firmware.download.high.water.mark";
  private static final String PROP_LOW_WATER_MARK = "firmware.download.low.water.mark";

  private static final byte TARGET_LIST = 0;
  private static final byte INFO_REQ = 1;
  private static final byte INFO_RESP = 2;
  private static final byte DOWNLOAD_REQ = 3;
  private static final byte DOWNLOAD_RESP = 4;
  private static final byte BLOCK_REQ = 5;
  private static final byte BLOCK_ACK = 6;
  private static final byte FW_ABORT = 7;
  private static final byte COMP_REQ = 8;
  private static final byte COMP_RESP = 9;
  private static final byte RESET_REQ = 10;
  private static final byte FW_STATUS = 11;
  private static final byte ERROR = 12;

  public static final int STATUS_RESET_OK = 0;
  public static final int STATUS_RESET_1 = 1;
  public static final int STATUS_RESET_2 = 2;
  public static final int STATUS_RESET_3 = 3;
  public static final int STATUS_UNKNOWN = -1;
  public static final int STATUS_IN_PROGRESS = 10;
  public static final int STATUS_ABORTED_BY_TARGET = 12;
  public static final int STATUS_ABORTED_BY_SERVER = 13;
  public static final int STATUS_RESET_REQUESTED = 14;
  public static final int STATUS_DOWNLOAD_OK = 15;
  public static final int STATUS_DOWNLOAD_CHECKSUM = 16;
  public static final int STATUS_DOWNLOAD_FAILED = 17;
  public static final int STATUS_INVALID_TARGET = 11;
  public static final int STATUS_UNKNOWN_OPCODE = 18;
  public static final int STATUS_MALFORMED_MSG = 19;

  public static final int DCTSTATUS_INFO_REQUEST_IN_PROGRESS = 100;
  public static final int DCTSTATUS_INFO_REQUEST_COMPLETE = 101;
  public static final int DCTSTATUS_DOWNLOAD_REQUEST_COMPLETE = 102;
  public static final int DCTSTATUS_DOWNLOAD_REQUEST_FAILED_CHECKSUM = 103;
  public static final int DCTSTATUS_DOWNLOAD_REQUEST_FAILED = 104;
  public static final int DCTSTATUS_DOWNLOAD_REQUEST_FAILED_MAX = 111;
  public static final int DCTSTATUS_RESET_REQUESTED = 112;
  public static final int DCTSTATUS_RESET_OK = 113;
  public static final int DCTSTATUS_RESET_1 = 114;
  public static final int DCTSTATUS_RESET_2 = 115;
  public static final int DCTSTATUS_RESET_3 = 116;
  public static final int DCTSTATUS_UNKNOWN = 117;

  private static final int LEN = 32;

  /**
   * Read once at class load; debug output needs the property set to true, in any letter case.
   */
  private static final boolean DEBUG = "true".equalsIgnoreCase(System.getProperty("firmware.facility.debug"));

  /**
   * With sync or async, in any letter case, the device acknowledges each block; any other value
   * sends ackRequired 0. Only async keeps several blocks in flight.
   */
  private static final String ACK_BLOCK = System.getProperty(PROP_ACK_BLOCK, "sync");
  /**
   * Async window bounds: sending pauses once HIGH_WATER_MARK blocks are unacknowledged and resumes
   * when acks bring the count below LOW_WATER_MARK. A non-numeric property value makes
   * Integer.parseInt throw while the class initializes.
   */
  private static final int HIGH_WATER_MARK = Integer.parseInt(System.getProperty(PROP_HIGH_WATER_MARK, "40"));
  private static final int LOW_WATER_MARK = Integer.parseInt(System.getProperty(PROP_LOW_WATER_MARK, "10"));
  private static final int DEF_CHUNKSIZE = 1024;

  /**
   * Indexed by the download response status byte; codes outside 0..7 get the reserved text in
   * logDownloadRespError.
   */
  public static final String[] DownloadRespErrorMessages = {
      "Unkown errror code",
      "the firmware upgrade deferred by client",
      "client has insufficient space to hold the download image",
      "incompatible version number detected",
      "client has not authenticated the server",
      "updates are  rejected by the client",
      "client does not accept upgrades",
      "client error allocating space for new image or internal processing error"
  };

  private List targets;
  /**
   * 1 when the device must acknowledge each block, else 0; sent as byte 2 of every block request.
   */
  private int ackRequired;
  private int status;
  private int target;
  private int version;
  /**
   * Byte position of the next chunk in image; sendBlockRequest also publishes it as DCTstatus.
   */
  private int offset;
  private int sendSize;
  private int checksum;
  private int chunkSize;
  private byte[] image;
  private byte[] fwID;
  private byte[] fwDesc;
  /**
   * Blocks sent but not yet acknowledged; incremented per block request and decremented per
   * acknowledgement.
   */
  private int outstandingBlocks;
  /**
   * Set when the async window reaches HIGH_WATER_MARK; it is cleared only when, right after a
   * send, fewer than LOW_WATER_MARK blocks are outstanding, and while it stays set a send is not
   * followed by another.
   */
  private boolean outstandingWait;
  private byte[] DCTinfoFwId;
  private int DCTinfoVersion;
  private int DCTinfoCodeSize;
  private boolean DCTinfoReqOnly = false;  //set during information request;determines if this request is information only or if FW upload will follow
  private int DCTstatus;
  /**
   * Set through DCTsetAbortDownload; checked when the info response and each block ack arrive.
   */
  private boolean DCTabortDownload = false;
  private FacilityMessageListener messageListener;
  private DeviceIdentifier deviceID;

  public FirmwareFacility()
  {
    this(null);
  }

  public FirmwareFacility(OutgoingMessageReceiver receiver)
  {
    super(receiver);
    targets = new ArrayList();
    // The listener must be non-null before setStatus below, which notifies it.
    setMessageListener(null);
    offset = 0;
    ackRequired = isAck() ? 1 : 0;
    setChunkSize();
    setStatus(STATUS_UNKNOWN);
  }

  public void setDeviceID(DeviceIdentifier deviceID)
  {
    this.deviceID = deviceID;
  }

  public DeviceIdentifier getDeviceID()
  {
    return deviceID;
  }

  public List getTargets()
  {
    return targets;
  }

  public void setDescription(String description)
  {
    if(description !=null) {
      // All the default charset bytes, so multi-byte characters are sent whole.
      this.fwDesc = description.getBytes();
    }
  }

  public void load(int target, int version, byte[] image)
  {
    this.image = image;
    this.target = target;
    this.version = version;
    outstandingBlocks = 0;
    outstandingWait = false;
    offset = 0;
    ackRequired = isAck() ? 1 : 0;
    // Only the info request goes out here; the download request follows when the info response
    // arrives. STATUS_IN_PROGRESS is set after the write.
    sendInfoRequest();
    setStatus(STATUS_IN_PROGRESS);
  }

  /**
   * Like load, but always requests per-block acks, zeroes the checksum sent in the complete
   * request and clears any pending abort, so the new transfer is not stopped at its first info
   * response or ack.
   */
  public void loadViaDCT(int target, int version, byte[] image)
  {
    this.image = image;
    this.target = target;
    this.version = version;
    // Resets the window counters as load does, so an aborted download's outstanding blocks do not
    // throttle this one.
    outstandingBlocks = 0;
    outstandingWait = false;
    offset = 0;
    ackRequired = 1;
    checksum = 0;
    DCTsetAbortDownload(false);
    sendInfoRequest();
    setStatus(STATUS_IN_PROGRESS);
  }

  public void sendReset()
  {
    byte[] data = new byte[2];
    data[0] = RESET_REQ;
    // The target is whichever one load, loadViaDCT or sendInfoRequestOnly set last.
    data[1] = (byte) target;
    debug("ResetRequest", data);
    write(data);
    setStatus(STATUS_RESET_REQUESTED);
    setDCTstatus(DCTSTATUS_RESET_REQUESTED);
  }

  public int getStatus()
  {
    return status;
  }

  public void setMessageListener(FacilityMessageListener messageListener)
  {
    if(messageListener != null) {
      this.messageListener = messageListener;
    } else {
      // A listener that ignores calls replaces null, so notifyMessageListener needs no null check.
      this.messageListener = new FacilityMessageListener() {
        public void messageReceived(Facility facility)
        {
        }
      };
    }
  }

  private void setChunkSize()
  {
    // The chunk size stays DEF_CHUNKSIZE unless the property parses as an int; a non-numeric value
    // is ignored.
    this.chunkSize = DEF_CHUNKSIZE;
    String chunkString = System.getProperty(PROP_CHUNKSIZE);
    if(chunkString != null) {
      try {
        chunkSize = Integer.parseInt(chunkString);
      } catch(NumberFormatException e) {
        //ok - don't override default chunksize
      }
    }
  }

  private void processTargetList(byte[] data)
  {
    debug("TargetList", data);
    // After the opcode, each 5-byte entry is one device byte and a 4-byte code; a 12-byte message
    // gives (12 - 1) / 5 = 2 entries, and its last byte is ignored. Entries are appended, so
    // repeated target lists accumulate.
    int size = (data.length - 1) / 5;
    for(int i = 0; i < size; i++) {
      int device = data[(i * 5) + 1];
      int code = ByteUtil.getMultiByte(data, (i * 5) + 2, 4);
      targets.add(new TargetVersion(device, code));
    }
  }

  private void processInfoResponse(byte[] data)
  {
    debug("FW InfoResponse", data);

    // Bytes from index 10 on are the firmware ID; a message of 10 bytes or fewer leaves the
    // previous ID in place.
    if(data.length > 10) {
      byte[] fwID = new byte[data.length - 10];
      System.arraycopy(data, 10, fwID, 0, fwID.length);
      this.fwID = fwID;
    }

    // An info-only request records the version from bytes 2..5 and the code size from 6..9, then
    // stops here; clearing the flag lets the next response continue a download.
    if(DCTinfoReqOnly) {
      //only requested FW info - don't do download
      DCTinfoReqOnly = false;
      if(data.length >= 10) {
        this.DCTinfoVersion = ByteUtil.getMultiByte(data, 2, 4);
        this.DCTinfoCodeSize = ByteUtil.getMultiByte(data, 6, 4);
        debug("FW Info Response: Version = " + DCTinfoVersion + "  Code Size = " + DCTinfoCodeSize);
        // fwID here is the field, set above or kept from an earlier response.
        this.DCTinfoFwId = fwID;
        debug("FW Info Response: Firmware ID = ", DCTinfoFwId);
      }
      setDCTstatus(DCTSTATUS_INFO_REQUEST_COMPLETE);
      return;
    } else if(DCTgetAbortDownload()) {
      return;      
    }
    sendDownloadRequest();
  }

  private void processDownloadResponse(byte[] data)
  {
    debug("DownloadResponse", data);
    if(data.length < 3) {
      logMalformedMessage(data);
      return;
    }
    // Status byte 0 accepts the download and starts the block stream; any other value ends the
    // transfer as failed.
    if(data[2] == 0) {
      //success
      logImageDownloadStarted();
      sendBlockRequest();
    } else {
      // The backoff strategy gets the raw code before the statuses change; deviceID has to be set
      // by this point for toString.
      new FirmwareUpdateBackoffStrategy().downloadResponse(deviceID.toString(), data[2]);
      if(data[2] > 0 && data[2] <= 7) {
        // Codes 1..7 map to 105..111, one DCT status per reason; larger or negative bytes fall
        // back to 104.
        setDCTstatus(DCTSTATUS_DOWNLOAD_REQUEST_FAILED + data[2]);
      } else {
        setDCTstatus(DCTSTATUS_DOWNLOAD_REQUEST_FAILED);
      }      
      setStatus(STATUS_DOWNLOAD_FAILED);
      logDownloadRespError(data[2]);
    }
  }

  private void processBlockAckResponse(byte[] data)
  {
    debug("BlockAcknowledgeResponse Outstanding blocks = " + outstandingBlocks, data);
    // An ack needs at least 7 bytes; byte 6 is the block result, 0 for success.
    if(data.length < 7) {
      logMalformedMessage(data);
      return;
    }
    // The count drops before the abort check, so the window stays accurate even when the transfer
    // stops here.
    outstandingBlocks--;

    // A pending abort is acted on at the next ack and then cleared, so it produces one abort
    // request.
    if(DCTgetAbortDownload()) {
      sendAbort();
      DCTsetAbortDownload(false);
      return;
    }
    if(data[6] == 0) {
      // Async mode refills only below LOW_WATER_MARK, while sync mode sends the next block on
      // every ack and keeps one block in flight. In async mode, the ack that brings the count to 0
      // after the last chunk lets sendBlockRequest send the complete request.
      if(isAsyncAck()) {
        if(outstandingBlocks < LOW_WATER_MARK) {
          sendBlockRequest();
        }
      } else {
        sendBlockRequest();
      }
    } else {
      sendAbort();
    }
  }

  private void processCompleteResponse(byte[] data)
  {
    debug("DownloadCompleteResponse", data);
    if(data.length < 11) {
      logMalformedMessage(data);
      return;
    }
    // Byte 10 is the device's result: 0 success, 1 checksum mismatch, anything else a general
    // failure.
    if(data[10] == 0) {
      setStatus(STATUS_DOWNLOAD_OK);
      setDCTstatus(DCTSTATUS_DOWNLOAD_REQUEST_COMPLETE);
      logSuccess();
    } else {
      if(data[10] == 1) {
        setStatus(STATUS_DOWNLOAD_CHECKSUM);
        setDCTstatus(DCTSTATUS_DOWNLOAD_REQUEST_FAILED_CHECKSUM); 
      } else {
        setStatus(STATUS_DOWNLOAD_FAILED);
        setDCTstatus(DCTSTATUS_DOWNLOAD_REQUEST_FAILED);
      }
      logFailure();
    }
  }

  private void processStatusResponse(byte[] data)
  {
    debug("StatusResponse", data);
    if(data.length < 7) {
      logMalformedMessage(data);
      return;
    }
    // Masking maps the byte to 0..255, so 0xFF reaches the default case as 255, not -1.
    switch(data[6] & 0xff) {
      case 0:
        setStatus(STATUS_RESET_OK);
        setDCTstatus(DCTSTATUS_RESET_OK);
        break;
      case 1:
        setStatus(STATUS_RESET_1);
        setDCTstatus(DCTSTATUS_RESET_1);
        break;
      case 2:
        setStatus(STATUS_RESET_2);
        setDCTstatus(DCTSTATUS_RESET_2);
        break;
      case 3:
        setStatus(STATUS_RESET_3);
        setDCTstatus(DCTSTATUS_RESET_3);
        break;
      default:
        setStatus(STATUS_UNKNOWN);
        setDCTstatus(DCTSTATUS_UNKNOWN);
    }
  }

  private void processAbortResponse(byte[] data)
  {
    debug("AbortResponse", data);
    // The target's abort is accepted at any message length.
    setStatus(STATUS_ABORTED_BY_TARGET);
    logFailure();
  }

  private void processErrorResponse(byte[] data)
  {
    debug("Error", data);
    if(data.length < 3) {
      logMalformedMessage(data);
      return;
    }
    // Device error codes 0, 1 and 2 map to invalid target, unknown opcode and malformed message;
    // others become STATUS_UNKNOWN.
    switch(data[2] & 0xff) {
      case 0:
        setStatus(STATUS_INVALID_TARGET);
        break;
      case 1:
        setStatus(STATUS_UNKNOWN_OPCODE);
        break;
      case 2:
        setStatus(STATUS_MALFORMED_MSG);
        break;
      default:
        setStatus(STATUS_UNKNOWN);
    }
    logFailure();
  }

  private void logImageDownloadStarted()
  {
    Log.log(this, "Firmware download to : " + deviceID.toString() + " started. Download image size = "+
    image.length, 2, 8708);
  }
 
  private void logSuccess()
  {
    Log.log(this, "Firmware download to : " + deviceID.toString() + " successful.", 2, 8708);
  }

  private void logFailure()
  {
    Log.log(this, "Firmware download to : " + deviceID.toString() + " failed - status = " + status, 4, 8708);
  }
  
  /**
   * Sends an abort request
   */
  private void sendAbort()
  {
    byte[] data = new byte[3];
    data[0] = FW_ABORT;
    data[1] = (byte) target;
    data[2] = 0;
    debug("AbortRequest", data);
    // Both statuses change before the write, so listeners see the server abort before the abort
    // request goes out.
    setStatus(STATUS_ABORTED_BY_SERVER);
    setDCTstatus(DCTSTATUS_DOWNLOAD_REQUEST_FAILED);
    write(data);
  }

  /**
   * Sends a complete request
   */
  private void sendDone()
  {
    // Layout: opcode, target, 4-byte image length at 2, 4-byte checksum at 6.
    byte[] data = new byte[10];
    data[0] = COMP_REQ;
    data[1] = (byte) target;
    ByteUtil.setMultiByte(data, 2, 4, image.length);
    ByteUtil.setMultiByte(data, 6, 4, checksum);
    debug("DownloadCompleteRequest", data);
    write(data);
  }

  /**
   * Sends a block request
   */
  private void sendBlockRequest()
  {
    // In async mode this recurses until the window fills. From an empty window with the default
    // marks it sends 40 blocks and then waits; once acks bring the count to 9, each ack sends one
    // more block, holding about 10 in flight.
    if(!done()) {
      byte[] data = getData();
      // Layout: opcode, target, ack flag, 4-byte offset at 3, then the chunk from byte 7.
      byte[] payload = new byte[data.length + 7];
      payload[0] = BLOCK_REQ;
      payload[1] = (byte) target;
      payload[2] = (byte) ackRequired;
      ByteUtil.setMultiByte(payload, 3, 4, offset);
      System.arraycopy(data, 0, payload, 7, data.length);
      debug("BinaryBlockRequest", payload);
      write(payload);
      outstandingBlocks++;
      // The offset advances by sendSize, which getData sets, so the last short chunk moves it
      // exactly to image.length.
      offset += sendSize;
      debug("offset = " + offset + " sendSize = " + sendSize);
      // During the block stream DCTstatus carries the number of bytes sent so far.
      setDCTstatus(offset);
      if(isAsyncAck()) {
        if(outstandingBlocks < LOW_WATER_MARK) {
          outstandingWait = false;
        }
        if((outstandingBlocks < HIGH_WATER_MARK) && !outstandingWait) {
          sendBlockRequest();
        } else {
          outstandingWait = true;
        }
      }
    } else {
      // In async mode the complete request waits until every block is acknowledged; the last ack
      // calls back in with the count at 0.
      if(isAsyncAck() && (outstandingBlocks > 0)) {
        return;
      }
      sendDone();
    }
  }

  /**
   * returns data block to send
   * @return byte[]
   */
  private byte[] getData()
  {
    // Example: chunkSize 1024 and a 2500-byte image give chunks of 1024, 1024 and 452 bytes at
    // offsets 0, 1024 and 2048.
    sendSize = chunkSize;
    if(chunkSize + offset > image.length) {
      sendSize = image.length - offset;
    }
    byte[] data = new byte[sendSize];
    System.arraycopy(image, offset, data, 0, sendSize);
    return data;
  }

  /**
   * sends a download request
   */
  private void sendDownloadRequest()
  {
    byte[] request;
    // The description follows a 10-byte header: opcode, target, 4-byte version at 2 and 4-byte
    // image length at 6.
    if (fwDesc != null){
      request = new byte[10 + fwDesc.length];
      System.arraycopy(fwDesc, 0, request, 10, fwDesc.length);
    }
    else { //send empty header
      request = new byte[10];
    }
    request[0] = DOWNLOAD_REQ;
    request[1] = (byte) target;
    ByteUtil.setMultiByte(request, 2, 4, version);
    ByteUtil.setMultiByte(request, 6, 4, image.length);
    debug("FirmwareDownloadRequest len="+request.length, request);
    write(request);
  }

  /**
   * Sends a firmware info request without downloading firmware
   */
  public void sendInfoRequestOnly(int target)
  {
    // The info-only flag makes processInfoResponse store the reply and send no download request;
    // DCTstatus becomes INFO_REQUEST_IN_PROGRESS before the write and INFO_REQUEST_COMPLETE when
    // the reply arrives.
    this.target = target;
    byte[] data = new byte[2];
    data[0] = INFO_REQ;
    data[1] = (byte) target;
    debug("FW SendInfoRequestOnly", data);
    DCTinfoReqOnly = true;

    //clear data before waiting for reply
    DCTinfoVersion = 0;
    DCTinfoCodeSize = 0;
    setDCTstatus(DCTSTATUS_INFO_REQUEST_IN_PROGRESS);
    write(data);
  }

  /**
   * sends a info request
   */
  private void sendInfoRequest()
  {
    byte[] data = new byte[2];
    data[0] = INFO_REQ;
    data[1] = (byte) target;
    debug("SendInfoRequest", data);
    // Clearing the info-only flag makes the coming response continue into the download.
    DCTinfoReqOnly = false;
    setDCTstatus(DCTSTATUS_INFO_REQUEST_IN_PROGRESS);
    write(data);
  }

  private void setStatus(int status)
  {
    // Each change notifies the listener at once, on the calling thread.
    this.status = status;
    notifyMessageListener();
  }

  private void notifyMessageListener()
  {
    messageListener.messageReceived(this);
  }

  /**
   * Process an incoming firmware message.
   * @param message the incoming Message
   */
  public synchronized void processIncomingMessage(Message message)
  {
    // Synchronized, so incoming messages are handled one at a time. A 1-byte message still reaches
    // the switch, and handlers that read further bytes check the length first. Opcodes without a
    // handler, including those this side sends, are logged as invalid.
    byte[] data = message.getData();
    if(data.length < 2) {
      //ToDo Send facility error message response
      if(data.length == 0) {
        logMalformedMessage(data);
        return;
      }
    }
    switch(data[0]) {
      case TARGET_LIST:
        processTargetList(data);
        break;
      case INFO_RESP:
        processInfoResponse(data);
        break;
      case DOWNLOAD_RESP:
        processDownloadResponse(data);
        break;
      case BLOCK_ACK:
        processBlockAckResponse(data);
        break;
      case FW_ABORT:
        processAbortResponse(data);
        break;
      case COMP_RESP:
        processCompleteResponse(data);
        break;
      case FW_STATUS:
        processStatusResponse(data);
        break;
      case ERROR:
        processErrorResponse(data);
        break;
      default:
        logInvalidOpcode(data[0]);
        //ToDo Send facility error message response
    }
  }

  private void logMalformedMessage(byte[] data){
    // String.valueOf lets this log line be built even when deviceID is null.
    Log.log(this, "Firmware download to : " + String.valueOf(deviceID) + " received a message that is too short: length = " + data.length, 4, 8708);
  }

  private void logInvalidOpcode(int opcode){
    Log.log(this, "Firmware download to : " + deviceID.toString() + " received an invalid opcode: "+opcode, 4, 8708);
  }

  /**
   * NO  -- this is not a Multi-Purpose message schema
   * @return boolean
   */
  public boolean isMPschema()
  {
    return false;
  }

  /**
   * write a message to the EDP comm link
   * @param data byte[]
   */
  private synchronized void write(byte[] data)
  {
    // Synchronized, so the recursive block sends and replies from other threads do not interleave
    // writes.
    sendOutgoingMessage(new MessageImpl(data));
  }

  /**
   * computes a checksum for the image.
   * @param data byte[]
   * @return int checksum value
   */
  private int computeChecksum(byte[] data)
  {
    CRC32 crc32 = new CRC32();
    crc32.update(data);
    // CRC-32 of the whole array; the cast keeps the low 32 bits, so values above Integer.MAX_VALUE
    // become negative.
    return (int) crc32.getValue();
  }

  /**
   * Whether or not the image has been completely transferred.
   * @return boolean
   */
  private boolean done()
  {
    // True once the offset reaches or passes the image length; an empty image is done before any
    // block is sent.
    return offset >= image.length;
  }

  public void debug(String data)
  {
    debug(data, null);
  }

  /**
   * Sends a debug string to log, optionally displaying a hex dump of the first LEN bytes.
   * @param data String
   * @param header byte[]
   */
  public void debug(String data, byte[] header)
  {
    // Nothing is built unless debug logging is enabled.
    if(DEBUG) {
      StringBuilder sb = new StringBuilder();
      sb.append(data + "\n");
      if(header != null) {
        sb.append(createHex(header));
      }
      Log.log(this, sb.toString());
    }
  }

  /**
   * creates a hexdump representation of the record
   * @param data byte[]
   * @return StringBuilder
   */
  private StringBuilder createHex(byte[] data)
  {
    StringBuilder sb = new StringBuilder();
    // Only the first LEN (32) bytes are dumped.
    int len = data.length > LEN ? LEN : data.length;
    for(int i = 0; i < len; i++) {
      sb.append(getHex(data[i]) + " ");
    }
    return sb;
  }

  /**
   * get a two digit hex representation of the integer value.
   * @param val int value
   * @return String
   */
  private String getHex(int val)
  {
    // Bytes arrive sign-extended: -1 gives "ffffffff", which is cut to its last two digits, "FF";
    // 5 gives "5", padded to "05".
    String res = Integer.toHexString(val);
    if(res.length() < 2) {
      res = "0" + res;
    }
    if(res.length() > 2) {
      res = res.substring(res.length() - 2);
    }
    return res.toUpperCase();

  }

  /**
   * returns the firmware ID for DCT info
   * @return byte[]
   */
  public byte[] getDCTInfoFwId()
  {
    return this.DCTinfoFwId;
  }

  /**
   * returns the firmware Version for DCT info
   * @return int
   */
  public int getDCTInfoVersion()
  {
    return this.DCTinfoVersion;
  }

  /**
   * returns the firmware Codesize for DCT info
   * @return int
   */
  public int getDCTInfoCodeSize()
  {
    return this.DCTinfoCodeSize;
  }

  /**
   * set the current status of the DCT firmware transfer
   * @param DCTstatus int
   */
  private void setDCTstatus(int DCTstatus)
  {
    this.DCTstatus = DCTstatus;
    notifyMessageListener();
  }

  /**
   * returns the current status of the DCT firmware transfer
   * @return int
   */
  public int getDCTstatus()
  {
    return this.DCTstatus;
  }

  /**
   * flag to indicate that the DCT should abort the download image
   * @param DCTabortDownload boolean
   */
  public void DCTsetAbortDownload(boolean DCTabortDownload)
  {
    this.DCTabortDownload = DCTabortDownload;
  }

  /**
   * flag to indicate that the DCT should abort the download image
   * @return boolean
   */
  public boolean DCTgetAbortDownload()
  {
    return this.DCTabortDownload;
  }

  private boolean isAck()
  {
    // Both sync and async, in any letter case, make the device acknowledge blocks.
    return ACK_BLOCK.equalsIgnoreCase("sync") || isAsyncAck();
  }

  private boolean isAsyncAck()
  {
    return ACK_BLOCK.equalsIgnoreCase("async");
  }

  private void logDownloadRespError(int error)
  {
    String errorMsg = "Reserved error code";
    try {
      // Negative codes and codes above 7 throw ArrayIndexOutOfBoundsException, which is caught so
      // the reserved text stays.
      errorMsg=DownloadRespErrorMessages[error];
    }catch(Exception e){
      //leave message at default - reserved error code
    }
    Log.log(this, "Firmware download to : " + deviceID.toString() + " failed - status["+ error+ "]: "+errorMsg, 4, 8708);
  }
}

/*
 * Uploads a firmware archive, read through an EncryptedZipReader and split into packets by a
 * ZipUploadStream, after a chain of checks against its firmware_info manifest and values held in
 * the session. The first execute call verifies the file, the encryption policy, the manifest
 * fields, the product type, the serial number and hardware compatibility. It then sends the first
 * packet with the remote name. Later calls answer each ACCEPTED reply with the next packet until
 * the stream signals the end. Success sends COMPLETED; failure closes the stream, stops the
 * watchdog and sends CANCEL.
 */
package com.welvibex.uploader.client.command;

import com.welvibex.uploader.client.EncryptedZipReader;
import com.welvibex.uploader.client.VisualClient;
import com.welvibex.uploader.client.ZipUploadStream;
import com.welvibex.uploader.common.Command;
import com.welvibex.uploader.common.CommandParameter;
import com.welvibex.uploader.common.CommandParser;
import com.welvibex.uploader.common.ProtocolException;
import com.welvibex.uploader.common.Session;
import com.welvibex.uploader.common.util.ByteCodec;
import com.welvibex.uploader.common.util.IdleTimer;
import com.welvibex.uploader.common.util.TimeoutListener;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.zip.ZipException;

/**
 * Controls process of uploading firmware (FWF) file on server
 *
 * Parameters from client: <pre>
 * File to be uploaded ( absolute path )
 * New name on server ( absolute path )
 * </pre>
 */

public class UploadFwfCommand extends com.welvibex.uploader.client.CommandParser implements TimeoutListener {

    /**
     * States run start, uploading, failed, complete. Calls in the failed or complete state fall to
     * the default branch and do nothing.
     */
    private static final byte STATE_START = 0;
    private static final byte STATE_UPLOADING = 1;
    private static final byte STATE_FAILED = 2;
    private static final byte STATE_COMPLETE = 3;
    private byte state = STATE_START;
    private String localFileName;
    private String remoteFileName;
    private ZipUploadStream uploadStream;
    private IdleTimer watchdogTimer = null;
    /**
     * Supplied by the caller; the manifest is read from it, and it also backs the upload stream.
     */
    private EncryptedZipReader reader;
    /**
     * True by default; when false, the manifest's required.product.types list is not checked.
     */
    private boolean checkProductTypes = true;

    public UploadFwfCommand(Session session, EncryptedZipReader reader) {
        super(session);
        this.reader = reader;
    }

    public void setCheckProductTypes(boolean v) {
        this.checkProductTypes = v;
    }

    /**
     * actions
     *
     * @throws ProtocolException
     */
    public void execute() throws ProtocolException {

        List parameters = super.getParameters();

        switch (state) {
            case STATE_START: {
                // verify number of parameters
                if (parameters == null || parameters.size() < 2) {
                    // basic usage
                    super.reportError("UPLOAD_FWF_COMMAND_USAGE", "Usage: upload-fwf < file name> < file name on server>", null);
                    // A missing or short parameter list fails at once with a usage message;
                    // nothing is sent.
                    super.setResult(Command.RESULT_FAILURE);
                    break;
                }

                try {

                    // get local file name

                    CommandParameter p = (CommandParameter) parameters.get(0);
                    localFileName = new String(p.getData(), p.getOffset(), p.getLength(), "UTF-8");

                    // get remote file name

                    p = (CommandParameter) parameters.get(1);
                    remoteFileName = new String(p.getData(), p.getOffset(), p.getLength(), "UTF-8");
                    super.reportInfo("UPLOADING_NEW_FIRMWARE", "");

                    // verify if file exists
                    File file = new File(localFileName);
                    if (!file.exists()) {
                        super.reportError("FWF_FILE_DOES_NOT_EXIST", localFileName, null);
                        super.setResult(Command.RESULT_FAILURE);
                        break;
                    }
                    // The archive must contain a firmware_info entry. Without it, the file is
                    // rejected as incorrectly formatted before anything is sent.
                    InputStream manifest = reader.getEntryStream("firmware_info");
                    if (null == manifest) {
                        super.reportError("FWF_FILE_FORMAT_INCORRECT", localFileName, null);
                        super.setResult(Command.RESULT_FAILURE);
                        break;
                    }
                    Map manifestProperties = VisualClient.loadProperties(manifest);
                    // The session value fwl.accept.encrypted.only defaults to true when it is
                    // absent or blank. Only the text true, in any case, enforces encryption; any
                    // other value, such as false or yes, lets unencrypted archives through.
                    String acceptEncryptedOnlyProperty = (String) super.getSession().get("fwl.accept.encrypted.only");
                    if(null==acceptEncryptedOnlyProperty || acceptEncryptedOnlyProperty.trim().length() == 0) {
                        acceptEncryptedOnlyProperty = "true";
                    }
                    if (!reader.isEncrypted() && acceptEncryptedOnlyProperty.equalsIgnoreCase("true")) {
                        // Thrown so that the generic catch at the end reports it as
                        // INTERNAL_CLIENT_ERROR with this message and fails the command.
                        throw new ZipException("Only encrypted FWF files are supported");
                    } else {
                        // The stream is built with the same 9950 value that the plain file upload
                        // uses for its chunks.
                        uploadStream = new ZipUploadStream(reader, 9950);
                        // prepare data packet
                        if (hasRequiredFields(manifestProperties)) {
                            boolean productTypeApplicable = true;
                            if (checkProductTypes) {
                                // The manifest lists product types separated by commas. Each is
                                // trimmed and compared, ignoring case, with the session's
                                // product.type; for example, "A1, b2" accepts a session value of
                                // "B2". If the manifest has no list, every product type is
                                // accepted.
                                String requiredProductTypes = (String) manifestProperties.get("required.product.types");
                                if (null != requiredProductTypes) {
                                    productTypeApplicable = false;
                                    String currentProductType = (String) super.getSession().get("product.type");
                                    // If a list is present but the session has no product type,
                                    // the error is reported here and productTypeApplicable stays
                                    // false. The failure result is therefore set again further
                                    // down.
                                    if (null == currentProductType) {
                                        reportError("PRODUCT_TYPE_CANNOT_BE_DETECTED", "", null);
                                        super.setResult(Command.RESULT_FAILURE);
                                    } else {
                                        StringTokenizer tokenizer = new StringTokenizer(requiredProductTypes, ",", false);
                                        while (tokenizer.hasMoreElements()) {
                                            String productType = tokenizer.nextToken().trim();
                                            if (productType.equalsIgnoreCase(currentProductType)) {
                                                productTypeApplicable = true;
                                            }
                                        }
                                        // Only reports the mismatch; the failure result is set by
                                        // the else branch after the serial number block.
                                        if (!productTypeApplicable) {
                                            reportError("PRODUCT_TYPE_DOES_NOT_MATCH", "", null);
                                        }
                                    }
                                }
                            }
                            if (productTypeApplicable) {
                                boolean serialNumberApplicable = true;
                                // A blank or missing required.serialnumber accepts any device.
                                // Otherwise it must equal the session's product.serialnumber,
                                // ignoring case, and a missing session value never matches.
                                String serialNumber = (String) manifestProperties.get("required.serialnumber");
                                if (null != serialNumber && serialNumber.trim().length() > 0) {
                                    if (!serialNumber.equalsIgnoreCase((String) super.getSession().get("product.serialnumber"))) {
                                        serialNumberApplicable = false;
                                    }
                                }

                                if (serialNumberApplicable) {
                                    boolean hwCompatible = true;

                                    // The fallback values 2.7.1 apply only to missing keys. A
                                    // non-numeric value throws NumberFormatException, which is
                                    // caught at the end as INTERNAL_CLIENT_ERROR.
                                    int fwVersionMajor = 2;
                                    int fwVersionMinor = 7;
                                    int fwVersionBuild = 1;
                                    String v = (String) manifestProperties.get("fw.version.major");
                                    if (v != null) {
                                        fwVersionMajor = Integer.parseInt(v);
                                    }
                                    v = (String) manifestProperties.get("fw.version.minor");
                                    if (v != null) {
                                        fwVersionMinor = Integer.parseInt(v);
                                    }
                                    v = (String) manifestProperties.get("fw.version.build");
                                    if (v != null) {
                                        fwVersionBuild = Integer.parseInt(v);
                                    }

                                    // Hardware revision and SDRAM size come from the session as
                                    // decimal text, defaulting to 6 and 1 when absent.
                                    int hwRevision = 6;
                                    int sdramSize = 1;
                                    String hw = (String) super.getSession().get("product.hwrevision");
                                    if (null != hw) {
                                        hwRevision = Integer.parseInt(hw);
                                    }
                                    hw = (String) super.getSession().get("product.sdram.size");
                                    if (null != hw) {
                                        sdramSize = Integer.parseInt(hw);
                                    }
                                    // Revision 6 with an SDRAM size above 1 needs firmware 2.7.144
                                    // or newer, compared by major, then minor, then build. For
                                    // example, 2.7.143 is refused, while 2.8.0 and 3.0.0 pass.
                                    if (hwRevision == 6 && sdramSize > 1) {
                                        if (fwVersionMajor < 2 || fwVersionMajor == 2 && fwVersionMinor < 7 || fwVersionMajor == 2 && fwVersionMinor == 7 && fwVersionBuild < 144) {
                                            hwCompatible = false;
                                        }
                                    }
                                    boolean initFwVersion = false;
                                    // Version 3.0.0 is singled out and exempt from the ceiling
                                    // check below.
                                    if (fwVersionMajor == 3 && fwVersionMinor == 0 && fwVersionBuild == 0) {
                                        initFwVersion = true;
                                    }
                                    // On revision 6 with SDRAM size 1, firmware above 2.7.299 is
                                    // reported with MAX_61_FW_VERSION, for example 2.7.300, 2.8.0
                                    // or 4.0.0. This only reports and leaves hwCompatible
                                    // unchanged, so the upload still proceeds.
                                    if (hwRevision == 6 && sdramSize == 1 && !initFwVersion) {
                                        if (fwVersionMajor > 2) {
                                            reportError("MAX_61_FW_VERSION", "", null);
                                        } else if (fwVersionMajor == 2 && fwVersionMinor > 7) {
                                            reportError("MAX_61_FW_VERSION", "", null);
                                        } else {
                                            if (fwVersionMajor == 2 && fwVersionMinor == 7 && fwVersionBuild > 299) {
                                                reportError("MAX_61_FW_VERSION", "", null);
                                            }
                                        }
                                    }
                                    if (hwCompatible) {
                                        // The first packet starts with an int at offset 0 that is
                                        // -1 when the stream has no data. Otherwise, the int at
                                        // offset 4 gives the total packet count.
                                        byte[] fileData = uploadStream.nextPacket();


                                        int fileDataLength = ByteCodec.readInt(fileData, 0);

                                        parameters.clear();
                                        // An empty archive completes immediately: COMPLETED is
                                        // sent as the only parameter, and the state becomes
                                        // complete without any data packet.
                                        if (fileDataLength == -1) {
                                            // no data to upload
                                            state = STATE_COMPLETE;
                                            super.setResult(Command.RESULT_SUCCESS);
                                            parameters.add(Command.COMPLETED);
                                        } else {
                                            // send all parameters
                                            int allPacketsCount = ByteCodec.readInt(fileData, 4);
                                            super.reportInfo("ALL_PACKETS_COUNT", new Integer(allPacketsCount));
                                            // The first data packet holds only the remote name and
                                            // the packet; unlike the plain upload, the local name
                                            // is not sent. The packet length comes from
                                            // getPacketLength rather than from the array size.
                                            parameters.add(remoteFileName.getBytes("UTF-8"));
                                            parameters.add(new CommandParameter(0, uploadStream.getPacketLength(), fileData));
                                            state = STATE_UPLOADING;
                                        }
                                        // Created, and started after the send, in both branches.
                                        // The data path later calls wake on it, and handleSuccess
                                        // or handleFailure interrupts it.
                                        watchdogTimer = new IdleTimer(this, 300000L);

                                        super.getSession().handleCommand(this);
                                        watchdogTimer.start();
                                    } else {
                                        // The message names 2.7.144, the minimum version required
                                        // by the check above.
                                        reportError("HW_IS_NOT_COMPATIBLE", "2.7.144", null);
                                        super.setResult(Command.RESULT_FAILURE);
                                    }
                                } else {
                                    reportError("SERIAL_NUMBER_DOES_NOT_MATCH", "", null);
                                    super.setResult(Command.RESULT_FAILURE);
                                }
                            } else {
                                super.setResult(Command.RESULT_FAILURE);
                            }
                        } else {
                            // Rejects a manifest that lacks any of the version, creation date or
                            // fw.type keys that hasRequiredFields requires.
                            super.reportError("FWF_FILE_FORMAT_INCORRECT", localFileName, null);
                            super.setResult(Command.RESULT_FAILURE);
                        }
                    }
                } catch (Exception ex) {
                    // Any exception in the start phase, including the ZipException above and
                    // number parsing errors, ends with INTERNAL_CLIENT_ERROR and failure; no
                    // CANCEL is sent.
                    super.reportError("INTERNAL_CLIENT_ERROR", ex.getMessage(), ex);
                    super.setResult(Command.RESULT_FAILURE);
                }
                break;
            }
            case STATE_UPLOADING: {
                try {
                    // verify data packet
                    CommandParameter responseCode = (CommandParameter) parameters.get(3);
                    // The status is a single byte in the fourth parameter of the reply. Only
                    // PARAMETERS_INCORRECT, INTERNAL_ERROR, COMPLETED and ACCEPTED are handled;
                    // any other one-byte code matches no branch, so nothing is sent and the state
                    // stays uploading.
                    byte code = responseCode.getData()[responseCode.getOffset()];
                    // check number of bytes
                    if (responseCode.getLength() == 1) {
                        // check operation code
                        if (code == Command.PARAMETERS_INCORRECT[0]) {
                            super.reportError("UPLOAD_COMMAND_PARAMETERS_INCORRECT", "", null);
                            handleFailure();
                        } else if (code == Command.INTERNAL_ERROR[0]) {
                            // internal server error
                            super.reportError("INTERNAL_SERVER_ERROR", "", null);
                            handleFailure();
                        } else if (code == Command.COMPLETED[0]) {
                            // upload successful
                            handleSuccess();
                        } else if (code == Command.ACCEPTED[0]) {
                            // server is waiting for next data chunk
                            byte[] data = uploadStream.nextPacket();
                            // Each ACCEPTED takes the next packet. A leading int of -1 means the
                            // stream is exhausted, which completes the upload instead of sending.
                            int dataLength = ByteCodec.readInt(data, 0);
                            if (dataLength == -1) {
                                // no more data to send
                                handleSuccess();
                                break;
                            }
                            watchdogTimer.wake();
                            // prepare command
                            parameters.clear();
                            // Later packets carry the STORE_FILE_DATA code and the data, without
                            // the remote name.
                            parameters.add(Command.STORE_FILE_DATA);
                            // set data
                            parameters.add(new CommandParameter(0, uploadStream.getPacketLength(), data));
                            state = STATE_UPLOADING;
                            super.reportInfo("PROGRESS_INDICATOR", new Character('+'));
                            super.getSession().handleCommand(this);
                        }
                    } else {
                        super.reportError("UNKNOWN_RESPONSE_FROM_SERVER", CommandParser.hexDump(
                                responseCode.getData(), responseCode.getOffset(), responseCode.getLength()), null);
                        handleFailure();
                    }
                } catch (Exception ex) {
                    // Exceptions from reading packets or from sending end in handleFailure, which
                    // sends CANCEL to the server.
                    ex.printStackTrace();
                    super.reportError("FILE_READ_EXCEPTION", ex.getMessage(), ex);
                    // send error "canceling"
                    handleFailure();
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    public int getCommandCode() {
        return 7;
    }

    /**
     * Cancelling from outside follows the same path as a protocol failure, including the CANCEL
     * sent to the server.
     */
    public void cancel() throws ProtocolException {

        handleFailure();
    }

    /**
     * Returns true only if the map is non-null and holds all seven keys: fw.version.major, minor
     * and build, creation.date.day, month and year, and fw.type. Values are not checked, so an
     * empty string counts as present.
     */
    public static boolean hasRequiredFields(Map m) {
        boolean result = false;
        if (null != m) {
            result = true;
            String value = null;
            value = (String) m.get("fw.version.major");
            if (null == value) {
                result = false;
            }
            value = (String) m.get("fw.version.minor");
            if (null == value) {
                result = false;
            }
            value = (String) m.get("fw.version.build");
            if (null == value) {
                result = false;
            }
            value = (String) m.get("creation.date.day");
            if (null == value) {
                result = false;
            }
            value = (String) m.get("creation.date.month");
            if (null == value) {
                result = false;
            }
            value = (String) m.get("creation.date.year");
            if (null == value) {
                result = false;
            }
            value = (String) m.get("fw.type");
            if (null == value) {
                result = false;
            }
        }
        return result;
    }

    // idle timer callback; timeouts are ignored during firmware upload
    public void onTimeout() {
    }

    /**
     * Closes the archive entry stream first, printing and ignoring any error. It then stops the
     * watchdog, records success and sends COMPLETED before reporting.
     */
    private void handleSuccess() {
        try {
            uploadStream.closeEntryStream();
        } catch (Throwable ioEx) {
            ioEx.printStackTrace();
        }
        if (watchdogTimer != null) {
            watchdogTimer.interrupt();
        }
        state = STATE_COMPLETE;
        super.setResult(Command.RESULT_SUCCESS);
        getParameters().clear();
        getParameters().add(Command.COMPLETED);
        super.getSession().handleCommand(this);
        super.reportSuccess("UPLOAD_SUCCESSFUL", "");
    }

    /**
     * Any Throwable from closing is caught, which also covers a null uploadStream when cancel is
     * called before the start phase created one. The CANCEL is sent in either case.
     */
    private void handleFailure() {
        super.setResult(Command.RESULT_FAILURE);
        state = STATE_FAILED;
        try {
            uploadStream.closeEntryStream();
        } catch (Throwable ioEx) {
            ioEx.printStackTrace();
        }
        if (watchdogTimer != null) {
            watchdogTimer.interrupt();
        }
        // send cancel process on server
        List p = super.getParameters();
        p.clear();
        p.add(Command.CANCEL);
        super.getSession().handleCommand(this);
    }
}

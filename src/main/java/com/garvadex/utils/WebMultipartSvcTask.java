/*
 * Sends one multipart/form-data POST on an AsyncTask background thread and stores the response
 * body either as text or in a file. Callers queue fields with addParam (plain text or a stream
 * with a filename) and may pick a file target with download(String) before executing.
 * doInBackground then opens the connection, writes each part between boundary lines, reads the
 * status code, and on 200 hands the input stream to downloadFile or downloadText. The returned
 * string stays empty when every stage completes and otherwise holds a short error message. mBytes
 * is one transfer buffer shared by uploadStream and both download helpers, and mOutput and mInput
 * are set in doInBackground before those helpers read them.
 */
package com.garvadex.utils;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * WebMultipartSvcTask Supports Web service calls using POST parameters using enctype='multipart/form-data'
 *
 */
public class WebMultipartSvcTask extends AsyncTask<Object, Integer, String>
{
    /**
     * Size of mBytes, so each read in uploadStream, downloadFile and downloadText moves at most
     * 4000 bytes.
     */
    public static final int BUFFER_LENGTH = 4000;
    //
    // Notes:
    // 1. Each parameter (simple or complex) is preceeded by
    //     a boundary string ("--" + boundary_string)
    //     followed by content-disposition and content type
    // 2. On finishing parameters we write a closing boundary
    //     string as ("--" + boundary_string + "--") before
    //     reading the response starting with HTTP status line.
    // 3. When Complex parameter is used content-type
    //     is provided.
    //
    /** End of line sequence for HTTP multipart requests. */
    static final String EOL = "\r\n";
    static final String EMPTY_STR = "";
    /** Boundary used in the content type and between parameters. */
    static final String BOUNDARY = "------formboundary100720151735----";
    // Prefix boundary before every parameter
    static final String PREFIX_BOUNDARY = "--";
    // Postfix boundary only on finish
    static final String POSTFIX_BOUNDARY = "--";

    static final String TYPE_APPOCTETSTREAM = "application/octetstream";

    /**
     * Caller-supplied object that getTag returns unchanged; the request itself never uses it.
     */
    Object mTag;
    /**
     * Parts are written in insertion order, and a repeated key is sent once per addParam call.
     */
    volatile ArrayList<FormData> mFormData;
    /**
     * Holds the decoded body only after downloadText succeeds; both download() overloads and
     * downloadText itself clear it first.
     */
    volatile StringBuffer mResponse;
    // Transfer buffer
    volatile byte[] mBytes;
    volatile String mServerURI;
    // Target file for the response (null: read as text)
    volatile String mToFile;
    /**
     * Reset to false at the start of each run, set true only on status 200, then replaced by the
     * download helper's result, so true means a 200 whose body was fully stored.
     */
    volatile boolean mOk;
    /**
     * Connection for the current run; disconnect() closes it and sets it to null, so a second call
     * does nothing.
     */
    HttpURLConnection hc;
    int mResponseCode;
    volatile InputStream mInput;
    volatile OutputStream mOutput;

    public WebMultipartSvcTask(Object oTag, String sServerURI)
    {
        this.mTag = oTag;
        this.mBytes = new byte[BUFFER_LENGTH];
        this.mFormData = new ArrayList<>();
        this.mResponse = new StringBuffer();
        this.mServerURI = sServerURI;
        this.mToFile = null; // defaults to text download
    }

    public Object getTag()
    {
        return(mTag);
    }

    public boolean hasSucceeded()
    {
        return(mOk);
    }

    /**
     * Switches to file mode and drops any earlier text; doInBackground reads mToFile only after
     * the status arrives, so this must be set before executing.
     */
    public WebMultipartSvcTask download(String sFile)
    {
        mToFile = sFile;
        mResponse.delete(0, mResponse.length());
        return(this);
    }

    public WebMultipartSvcTask download()
    {
        mToFile = null;
        mResponse.delete(0, mResponse.length());
        return(this);
    }

    /**
     * Returns null both in file mode and after a failure; an empty string means a 200 with an
     * empty body.
     */
    public String getText()
    {
        return((mOk && (mToFile == null)) ? mResponse.toString(): null);
    }

    public WebMultipartSvcTask addParam(String sKey, String sValue)
    {
        mFormData.add(new FormData(sKey, sValue));
        return(this);
    }

    /**
     * The stream is read to its end and closed by uploadStream while the request is sent.
     */
    public WebMultipartSvcTask addParam(String sKey, String sFilename, InputStream oValue)
    {
        mFormData.add(new FormData(sKey, sFilename, oValue));
        return(this);
    }

    /**
     * Removes queued parts without closing any streams they hold.
     */
    public WebMultipartSvcTask clearParams()
    {
        mFormData.clear();
        return(this);
    }

    public void disconnect() {
        if(hc != null) {
            hc.disconnect();
        }
        hc = null;
    }

    @Override // Run on background thread; Should not post-to/touch the UI
    public final String doInBackground(Object... postParams)
    {
        StringBuffer sb = new StringBuffer();
        hc = null;
        mOk = false;

        try
        {
            // openConnection does not contact the server; network traffic starts at connect below.
            hc = (HttpURLConnection) new URL(mServerURI).openConnection();
            hc.setUseCaches(false); // on fail report an error!
        }
        catch(java.io.IOException e)
        {
            sb.append("Could not create connection");
            return(sb.toString());
        }
        if(isCancelled())
        {
            hc.disconnect();
            sb.append("Thread interrupted");
            return(sb.toString());
        }
        // ***** Prepare the connection object *****
        hc.setDoOutput(true);
        hc.setRequestProperty("Accept", "*/*");
        hc.setRequestProperty("Accept-Encoding", "identity"); //content-encoding
        hc.setRequestProperty("Connection", "close");
        // The boundary named here must match the separator lines written into the body.
        hc.setRequestProperty("Content-Type", "multipart/form-data;boundary="+BOUNDARY);

        // ***** Connect *****
        try
        {
            hc.connect();
        }
        catch(IOException e)
        {
            hc.disconnect();
            sb.append("Error connecting to url");
            return(sb.toString());
        }
        if(isCancelled())
        {
            hc.disconnect();
            sb.append("Thread interrupted");
            return(sb.toString());
        }
        // ***** Send data *****

        try
        {
            mOutput = hc.getOutputStream();
            // For a text field "name"="bob" the body gets "--" + BOUNDARY, then
            // Content-Disposition: form-data; name="name", a blank line, then bob, each ending
            // with CRLF.
            for(FormData fd : mFormData)
            {
                mOutput.write((PREFIX_BOUNDARY + BOUNDARY + EOL).getBytes()); // separator
                // A stream value gets a filename and a fixed binary content type, and any other
                // value gets only the field name.
                if(fd.getValue() instanceof InputStream)
                {
                    mOutput.write(("Content-Disposition: form-data; name=\"" + fd.getKey() + "\";filename=\"" + fd.getFilename() +  "\"" + EOL).getBytes());
                    mOutput.write("Content-Type: application/octet-stream\r\n".getBytes());
                }
                else
                {
                    mOutput.write(("Content-Disposition: form-data; name=\"" + fd.getKey() + "\"" + EOL).getBytes());
                }
                // The blank line ends the part headers; the part body starts right after it.
                mOutput.write(EOL.getBytes()); // empty line
                if(fd.isString())
                {
                    // String values are encoded with the platform default charset.
                    mOutput.write(((String)fd.getValue()).getBytes());
                }
                else
                {
                    // A failed stream copy raises an IOException that the catch below turns into
                    // "Parameters not sent".
                    if(!uploadStream((InputStream)fd.getValue())) throw(new IOException("File not read"));
                }
                if(isCancelled())
                {
                    hc.disconnect();
                    sb.append("Task canceled");
                    return(sb.toString());
                }
                // This CRLF ends the part body, so the next boundary line begins on a fresh line.
                mOutput.write(EOL.getBytes());
                mOutput.flush();
            }
            // The closing delimiter, "--" + BOUNDARY + "--", tells the server that no parts
            // follow.
            mOutput.write((POSTFIX_BOUNDARY + BOUNDARY + POSTFIX_BOUNDARY + EOL).getBytes());
            mOutput.flush();
            mOutput.close();
        }
        catch(IOException e)
        {
            hc.disconnect();
            sb.append("Parameters not sent");
            return(sb.toString());
        }

        if(isCancelled())
        {
            hc.disconnect();
            sb.append("Thread interrupted");
            return(sb.toString());
        }

        // ***** Read server response *****

        try
        {
            // getResponseCode reads the status line, which the server sends only after the body
            // has been closed above.
            mResponseCode = hc.getResponseCode();
        }
        catch (IOException e)
        {
            hc.disconnect();
            sb.append("Server error " + mResponseCode);
            return(sb.toString());
        }

        // Any other code leaves mOk false, so the body is not read although the input stream is
        // still opened.
        if(mResponseCode == HttpURLConnection.HTTP_OK) // 200
        {
            mOk = true;
        }

        try
        {
            mInput = hc.getInputStream();
        }
        catch (IOException e)
        {
            hc.disconnect();
            sb.append("Could not get streams");
            return(sb.toString());
        }

        if(mOk)
        {
            if(mToFile != null) // Download to a file
            {
                mOk = downloadFile();
            }
            else // Download and store as string (blocking call)
            {
                mOk = downloadText();
            }
        }

        // Closes the connection only after the body has been fully read into the file or
        // mResponse.
        disconnect();
        return(sb.toString());
    }

    // Blocking function: will return after uploading fully or on error. Will close the input stream
    protected boolean uploadStream(InputStream ins)
    {
        boolean bRet = false;
        OutputStream os = mOutput;
        InputStream is = ins;
        int cRead, cItem = BUFFER_LENGTH;

        try
        {
            while(true)
            {
                cRead = is.read(mBytes, 0, cItem);
                if(cRead <= 0) break;
                if(isCancelled()) throw(new IOException("NetIO thread cancelled"));
                os.write(mBytes, 0, cRead);
            }
            bRet = true;
        }
        catch(IOException e) {}

        try{is.close();}
        catch(IOException e) {}
        return(bRet);
    }

    /**
     * Writes mInput into mToFile, replacing any existing file; on an I/O error or cancellation it
     * deletes the partial file and returns false.
     */
    protected boolean downloadFile()
    {
        boolean bRet = false;
        int cRead, cItem = BUFFER_LENGTH;
        FileOutputStream fos = null;

        try
        {
            fos = new FileOutputStream(mToFile);
            while(true)
            {
                cRead = mInput.read(mBytes, 0, cItem);
                if(cRead <= 0) break;
                if(isCancelled()) throw(new IOException("NetIO thread cancelled"));
                fos.write(mBytes, 0, cRead);
            }
            if(fos != null) fos.close();
            bRet = true;
        }
        catch(IOException e) // Failed: Delete file if it exists
        {
            if(fos != null) try{ fos.close(); }catch (IOException ex){}
            File oFile = new File(mToFile);
            oFile.delete();
        }
        return(bRet);
    }

    /**
     * Collects every byte before decoding, so a UTF-8 sequence split across two reads still
     * decodes correctly; mResponse is appended only after a full read, so it stays empty on
     * failure.
     */
    protected boolean downloadText()
    {
        boolean bRet = false;
        int cRead, cItem = BUFFER_LENGTH;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        mResponse.delete(0, mResponse.length()); // clear existing data
        try
        {
            while(true)
            {
                cRead = mInput.read(mBytes, 0, cItem);
                if(cRead <= 0) break;
                if(isCancelled()) throw(new IOException("NetIO thread cancelled"));
                bos.write(mBytes, 0, cRead);
            }
            mResponse.append(bos.toString("UTF-8"));
            bRet = true;
        }
        catch(IOException e) {} // *NOTE* no need to delete response content
        return(bRet);
    }
}

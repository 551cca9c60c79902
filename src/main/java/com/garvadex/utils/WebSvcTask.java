/*
 * Performs one GET or POST with URL-encoded form parameters on an AsyncTask background thread,
 * then keeps the response as a UTF-8 string, a byte array of at most BYTES_COUNT bytes, or a file.
 * Callers must choose the method with setPost or setGet before calling addParam, because addParam
 * adds the leading '?' only when GET is already chosen. The parameter string becomes the URL
 * suffix for GET or the request body for POST. doInBackground checks the read modes in the order
 * string, bytes, file, so a file target is ignored while a read mode is set. It returns an empty
 * string unless a stage fails or cancellation is seen, and hasSucceeded, getText, getBytes and
 * getByteCount report the results.
 */
package com.garvadex.utils;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * WebSvcTask Supports Web Service Tasks using GET and POST parameters
 *
 */
public class WebSvcTask extends AsyncTask<Object, Integer, String>
{
    /**
     * Capacity of the array that readBytes allocates; reading stops once it is full, leaving any
     * further bytes unread.
     */
    public static final int BYTES_COUNT = 5000000; // 5M max
    /**
     * Size of the copy buffer used by downloadFile.
     */
    public static final int BUFFER_COUNT = 4000; // 4 Kb
    /**
     * Largest single read in readBytes.
     */
    public static final int BUFFER_LENGTH = 5000; // 5 Kb
    // Key variables
    volatile boolean mPost = true; // are we GET/POST

    Object mTag;
    static final String EMPTY_STR = "";
    // Request variables
    volatile StringBuilder mQueryParams;
    volatile String mServerURI;
    // Response handling
    volatile boolean mReadString; // True if result is a string. (directly)
    volatile boolean mReadBytes;  // True if result is bytes. (directly)
    volatile String mToFile;      // Filename where web content is to be downloaded.
    // Output
    volatile boolean mOk;
    int mResponseCode;
    volatile InputStream mInput;
    volatile OutputStream mOutput;
    volatile String mString;
    /**
     * Holds the readBytes result, or in file mode the 4000-byte copy buffer, so getBytes after a
     * file download returns that buffer.
     */
    volatile byte[] mBytes;
    /**
     * Number of valid bytes at the start of mBytes, whose array is usually longer.
     */
    volatile int mByteCount;
    HttpURLConnection hc;

    /**
     * No URI is set here; setPost or setGet must be called before executing.
     */
    public WebSvcTask(Object oTag)
    {
        this.mTag = oTag;
        this.mReadString = false;
        this.mReadBytes = false;
        this.mQueryParams = new StringBuilder(EMPTY_STR);
        this.mToFile = null;
    }

    public Object getTag()
    {
        return(mTag);
    }

    public boolean hasSucceeded()
    {
        return(mOk);
    }

    public WebSvcTask setPost(String sServerURI)
    {
        this.mPost = true;
        this.mServerURI = sServerURI;
        return(this);
    }

    public WebSvcTask setGet(String sServerURI)
    {
        this.mPost = false;
        this.mServerURI = sServerURI;
        return(this);
    }

    public WebSvcTask downloadAsFile(String sToFile) // optional
    {
        this.mToFile = sToFile;
        return(this);
    }

    public WebSvcTask setReadOnEnd() // optional
    {
        this.mReadString = true;
        this.mReadBytes = false;
        return(this);
    }

    /**
     * Clears mReadString, because doInBackground would check it first and skip the byte read.
     */
    public WebSvcTask setReadBytesOnEnd()
    {
       this.mReadBytes = true;
        this.mReadString = false;
        this.mByteCount = 0;
        return(this);
    }

    /**
     * The value is UTF-8 URL-encoded and a null value is sent as empty, while the key is appended
     * as given. For example, on GET addParam("q","a b") gives "?q=a+b" and a second call appends
     * "&n=1". Returns null only when the encoding is unsupported.
     */
    public WebSvcTask addParam(String sKey, String sValue)
    {
        String sEncodedData;

        sEncodedData = sValue == null ? EMPTY_STR : sValue;
        try
        {
            sEncodedData = URLEncoder.encode(sEncodedData, "utf-8");
            if(mQueryParams.length() > 0) mQueryParams.append('&');
            else if(mPost == false) mQueryParams.append('?');
            mQueryParams.append(sKey).append("=").append(sEncodedData);
        }
        catch(UnsupportedEncodingException e) { return(null); }
        return(this);
    }

    public void disconnect()
    {
        if(hc != null)
        {
            hc.disconnect();
        }
        hc = null;
    }

    public String getText()
    {
        return(mString);
    }

    public byte[] getBytes()
    {
        return(mBytes);
    }

    public int getByteCount()
    {
        return(mByteCount);
    }

    @Override // Run on background thread; Should not post-to/touch the UI
    public final String doInBackground(Object... postParams)
    {
        StringBuffer sb = new StringBuffer();
        hc = null;
        mOk = false;

        // ***** Create the connection object *****
        try
        {
            if(mPost == true)
            {
                hc = (HttpURLConnection) new URL(mServerURI).openConnection();
            }
            else
            {
                // For GET the stored string is appended to the URI as it is, including its leading
                // '?'.
                hc = (HttpURLConnection) new URL(mServerURI + (mQueryParams.toString())).openConnection();
            }
            hc.setUseCaches(false); // on fail report an error!
        }
        catch(java.io.IOException e)
        {
            sb.append("Could not create connection");
            return (sb.toString());
        }

        if(isCancelled())
        {
            hc.disconnect();
            sb.append("Thread interrupted");
            return(sb.toString());
        }
        // ***** Prepare the connection object *****
        if(mPost) hc.setDoOutput(true);
        hc.setRequestProperty("Accept", "*/*");
        hc.setRequestProperty("Accept-Encoding", "identity"); //content-encoding
        hc.setRequestProperty("Connection", "close");

        // POST with parameters
        if(mPost && (mQueryParams.length() > 0))
        {
            hc.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
        }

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

        // ***** Send POST form parameters *****

        if(mPost)
        {
            try
            {
                mOutput = hc.getOutputStream();
                // A POST without parameters still opens and closes an empty body.
                if(mQueryParams.length() > 0) mOutput.write(mQueryParams.toString().getBytes());
                mOutput.flush();
                mOutput.close();
            }
            catch(java.io.IOException e)
            {
                hc.disconnect();
                sb.append("Could not send form parameters");
                return (sb.toString());
            }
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
            mResponseCode = hc.getResponseCode();
        }
        catch (java.io.IOException e)
        {
            hc.disconnect();
            sb.append("Server error " + mResponseCode);
            return (sb.toString());
        }

        if(mResponseCode == HttpURLConnection.HTTP_OK) // 200
        {
            mOk = true;
        }

        try
        {
            mInput = hc.getInputStream();
        }
        catch (java.io.IOException e)
        {
            hc.disconnect();
            sb.append("Could not get streams");
            return (sb.toString());
        }

        // The string and byte modes read whatever the status code, while the file mode writes only
        // on 200; a read error also clears mOk.
        if(mReadString) // read result on end
        {
            mString = readString();
            disconnect();
        }
        else if(mReadBytes) {
            mBytes = readBytes();
            disconnect();
        }
        else if(mToFile != null) // download file
        {
            if(mOk) mOk = downloadFile();
            disconnect();
        }
        // With no read mode and no file target, the connection stays open with mInput unread until
        // disconnect is called.
        return(sb.toString());
    }

    /**
     * Reads into a local 4096-byte buffer and decodes everything at once as UTF-8; returns null on
     * cancellation or I/O error, and the error also clears mOk.
     */
    public String readString()
    {
        int cRead;
        byte[] bData = new byte[4096];
        ByteArrayOutputStream sb = new ByteArrayOutputStream();
        String sReturn = null;

        try
        {
            while(true)
            {
                cRead = mInput.read(bData);
                if(cRead <= 0) break;
                if(isCancelled()) return(sReturn);
                sb.write(bData, 0, cRead);
            }
            sReturn = sb.toString("UTF-8");
        }
        catch(IOException e) { mOk = false; }
        return(sReturn);
    }

    /**
     * Fills mBytes in place, reading at most min(remaining, 5000) bytes per call. For example,
     * with 4,998,000 bytes stored, the next read asks for 2,000 and the loop then ends at the cap.
     */
    public byte[] readBytes()
    {
        int cRead, cItem, cTotal = 0;
        byte[] bData = null;

        mBytes = new byte[BYTES_COUNT];
        mByteCount = 0;

        try
        {
            while(cTotal < BYTES_COUNT)
            {
                // On cancellation this returns null while mBytes holds partial data and mByteCount
                // stays 0.
                if(isCancelled()) return(bData);
                cItem = mBytes.length - cTotal;
                cItem = cItem > BUFFER_LENGTH ? BUFFER_LENGTH : cItem;
                cRead = mInput.read(mBytes, cTotal, cItem);
                if(cRead <= 0) break; // no error
                cTotal += cRead;
            }
            mByteCount = cTotal;
           bData = mBytes;
        }
        catch(IOException e) { mOk = false; }
        return(bData);
    }

    /**
     * Returns true without writing when mToFile is null; otherwise it overwrites the file and
     * deletes it again on an I/O error or cancellation.
     */
    protected boolean downloadFile()
    {
        boolean bRet = false;

        if(mToFile == null) bRet = true;
        else
        {
            int cRead, cItem = BUFFER_COUNT;
            mBytes = new byte[BUFFER_COUNT];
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
                if(fos != null) try{fos.close();} catch (IOException ex2){}
                File oFile = new File(mToFile);
                oFile.delete();
            }
        }
        return(bRet);
    }
}

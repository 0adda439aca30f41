/*
 * Carries a file's raw bytes, wrapped in the SOAP Base64 type, together with a filename.
 * Constructors take bytes directly or read a whole file from disk. store writes the bytes back out
 * and can re-read the file to compare it with what was written. Read and write failures become
 * ServiceException with message keys.
 */
package com.welvibex.utcs.webservice;

import com.welvibex.common.utility.ServiceException;
import com.caldevan.soap.encoding.Base64;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;

public class WSFile implements Serializable {

	private com.caldevan.soap.encoding.Base64 data;
	private String filename;
	
	public WSFile()
	{
		filename = "";
		// An empty array rather than null keeps size() and toString() working on a fresh instance.
		data = new com.caldevan.soap.encoding.Base64(new byte[0]);
	}

	public WSFile(String pathToFile) throws ServiceException
	{
		this(new File(pathToFile));
	}

	public WSFile(byte[] data, String filename)
	{
		this.data = new com.caldevan.soap.encoding.Base64(data);
		this.filename = filename;
	}
	
	public WSFile(byte[] data)
	{
		this.data = new com.caldevan.soap.encoding.Base64(data);
		this.filename = "unknown.bin";
	}
	
	public WSFile(File file) throws ServiceException
	{
		FileInputStream is = null;
		try 
		{
			try
			{
				filename = file.getName();
				is = new FileInputStream(file);
				// readFully fills exactly the file.length() bytes measured at this point; a
				// shorter file raises EOFException, reported as text.errorreadingfile.
				byte[] tmpdata = new byte[(int)file.length()];
				new DataInputStream(is).readFully(tmpdata);
				data = new com.caldevan.soap.encoding.Base64(tmpdata);
			}
			finally
			{
				if(is!=null)
					is.close();
			}
		} 
		catch (FileNotFoundException e) {
			throw new ServiceException("text.filenotfound", e);
		} catch( IOException e ) {
			throw new ServiceException("text.errorreadingfile", e);
		}
	}

	public int size()
	{
		return data.getBytes().length;
	}
	
	public com.caldevan.soap.encoding.Base64 getData()
	{
		return data;
	}

	public void setData(com.caldevan.soap.encoding.Base64 data)
	{
		this.data = data;
	}

	public void store(File f) throws ServiceException {
		store(f, false);
	}

	public void store(File f, boolean verify) throws ServiceException
	{
		FileOutputStream fw	= null;
		FileInputStream fr = null;
		byte[] dataToWrite = data.getBytes();
		try 
		{
			fw	= new FileOutputStream(f);
			fw.write(dataToWrite);
			// sync asks the OS to push the bytes to the device before the verify step reads them
			// back.
			fw.getFD().sync();
			fw.close();
			if(verify)
			{
				if(!f.exists()) 
					throw new ServiceException("text.fileverifyerror", new String[] { f.getName() });
				fr = new FileInputStream(f);
				byte[] readData = new byte[(int)f.length()];
				new DataInputStream(fr).readFully(readData);
				// Length is checked first and each byte after, so the loop never indexes past
				// dataToWrite.
				if(readData.length != dataToWrite.length)
					throw new ServiceException("text.errorverifyingfile",new String[] { f.getName() });
				for(int loop = 0; loop < readData.length; loop++) 
				{
					if(readData[loop] != dataToWrite[loop]) 
						throw new ServiceException("text.errorverifyingfile",new String[] { f.getName() });
				}
			}
		} catch(FileNotFoundException e) {
			// A file that cannot be opened, for writing or for the verify read, is reported with
			// only the exception's message and no message key.
			throw new ServiceException(e.getMessage());
		} catch(IOException e) {
			throw new ServiceException("text.errorreadingfile",new String[] { f.getName() }, e);
		} finally {
			if(fw!=null)
				try {fw.close(); } catch(IOException ignore) {}
			if(fr!=null)
				try {fr.close(); } catch(IOException ignore) {}
		}
	}

	public String getFilename()
	{
		return filename;
	}

	public void setFilename(String filename)
	{
		this.filename = filename;
	}

	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("filename: ");
		buffer.append(filename);
		buffer.append(" size: ");
		buffer.append(size());
		return buffer.toString();
	}
}

/*
 * Final serializable description of a scene project. It holds a name, description, version,
 * created and last-modified WSDate values, a file path, size, CRC and a remote flag. The values
 * are read and written through plain accessors, and the class being final means the constructor's
 * setter calls cannot be overridden.
 */
package com.welvibex.utcs.webservice;

public final class WSSceneProjectInfo implements java.io.Serializable
{
	/**
	 * A fixed serialVersionUID keeps serialized instances readable after recompiling, as long as
	 * the field layout stays compatible.
	 */
	private static final long serialVersionUID = 6891704467173756426L;
	
	private boolean remote;
	private String name;
	private String version;
	private WSDate created;
	private WSDate lastModified;
	private String desc;
	private String filepath;
	private int size;
	private long crc; 

	/**
	 * Description is the second parameter even though it is stored in desc. File path, remote and
	 * CRC are assigned directly while the rest go through setters; both routes store the value
	 * unchanged.
	 */
	public WSSceneProjectInfo(String name,
								String description,
								String version,
								WSDate created,
								WSDate lastModified,
								String filepath,
								int size,
								long crc, 
								boolean remote)
	{
		super();
		setName(name);
		setVersion(version);
		setCreated(created);
		setLastmodified(lastModified);
		setDescription(description);
		this.filepath = filepath;
		setSize(size);
		this.remote = remote;
		this.crc = crc;
	}
	
	/**
	 * Leaves all references null, size and CRC 0, and remote false.
	 */
	public WSSceneProjectInfo()
	{
		super();
	}
	
	public String getFilepath()
	{
	    return this.filepath;
	}
	
	public void setFilepath(String value)
	{
	    this.filepath = value;
	}
	
	/**
	 * isRemote and getRemote return the same field, so either form of boolean property access
	 * works.
	 */
	public boolean isRemote()
	{
		return remote;
	}
	
	public boolean getRemote()
	{
		return remote;
	}
	
	public void setRemote(boolean remote)
	{
		this.remote = remote;
	}
	
	public void setName(String name) 
	{
	    this.name = name;
	}
	
	public String getName() 
	{
	    return this.name;
	}
	public void setVersion(String version) 
	{
	    this.version = version;
	}
	
	public String getVersion() 
	{
	    return this.version;
	}
	
	public void setCreated(WSDate created) 
	{
	    this.created = created;
	}
	
	public WSDate getCreated() 
	{
	    return this.created;
	}
	
	/**
	 * The accessor pair uses a lowercase m (Lastmodified), unlike the lastModified field name.
	 */
	public void setLastmodified(WSDate date) 
	{
	    this.lastModified = date;
	}
	
	public WSDate getLastmodified() 
	{
	    return this.lastModified;
	}
	
	public void setDescription(String description) 
	{
	    this.desc = description;
	}
	
	public String getDescription() 
	{
	    return this.desc;
	}

	public void setCrc(long crc)
	{
		this.crc = crc;
	}
	
	public long getCrc()
	{
		return crc;
	}
	
	public void setSize(int size)
	{
		this.size = size;
	}
	
	public int getSize()
	{
		return size;
	}
}

package com.welvibex.utcs.webservice;

/**
 * WebService interface for accessing and modifying IHC Controller runtime status.
 */
public interface ControllerService {
	
	/**
	 * Enters IHC project change mode. ProjectDownload is possible in this mode.
	 * @return True if IHC controller entered project change mode.
	 */
	public boolean enterProjectChangeMode();
	
	/**
	 * Exits IHC project change mode.
	 * @return True if IHC controller was transitioned to start mode.
	 */
	public boolean exitProjectChangeMode();
	
	/**
	 * Gets the current runtime state of the IHC controller.
	 * @return IHC controller runtime state.
	 */
	public WSControllerState getState();
	
	/**
	 * Checks if the IHC project is available for upload.
	 * @return True if upload is possible.
	 */
	public boolean isIHCProjectAvailable();
	
	/**
	 * Gets project information from the current running project.
	 * @return Project related information.
	 */
	public WSProjectInfo getProjectInfo();
	
	/**
	 * Gets IHC segment from segmentation area defined by offset and block size. Alignment parameter is used to calculate start
	 * offset of the segmentation area.
	 * @param offset Offset within the IHC project segmentation area.
	 * @param blocksize Size of one data block.
	 * @param aligment Offset start alignment
	 */
	public WSFile getIHCProjectSegment(int offset, int blocksize, int aligment);
	
	/**
	 * Sets a segment at the given offset. Segment size works as data size in bytes. Segmentation works in blocks and alignment parameter
	 * may be used as project segmentation alignment.
	 * @param segment The segment to be stored to the project file
	 * @param offset Offset position of the segmentation area
	 * @param alignment Alignment offset for segmentation area. 
	 * @return If segment was stored
	 */
	public boolean storeIHCProjectSegment( WSFile segment, int offset, int alignment );
	
	/**
	 * Gets project segmentation size in bytes.
	 * @return Size of project segment in bytes.
	 */
	public int getIHCProjectSegmentationSize();
	
	/**
	 * Gets the number of segments calculated from project segmentation size and segment block size.
	 * @return Number of segments that applies to the whole project segmentation.
	 */
	public int getIHCProjectNumberOfSegments();
	
	/**
	 * Downloads the whole IHC project file.
	 * @return IHC project file
	 */
	public WSFile getIHCProject();
	
	/**
	 * Sends the whole project file to IHC.
	 * @param file IHC Project to be uploaded.
	 * @return True if uploading was successful.
	 */
	public boolean storeIHCProject( WSFile file );
	
	/**
	 * Waits for controller state change within given time-out.
	 * @param state State that is to be monitored.
	 * @param timeoutInMilliseconds Maximum time period to wait for state change, in milliseconds.
	 * @return ControllerState 
	 * @see #getState()
	 */
	public WSControllerState waitForControllerStateChange( WSControllerState state, int timeoutInMilliseconds ); 
}

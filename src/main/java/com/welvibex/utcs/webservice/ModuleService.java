package com.welvibex.utcs.webservice;

/**
 * Interface for basic module type services such as
 * <li> Displaying Scene Project info
 * <li> Uploading a new Scene Project
 * <li> Downloading Scene Project from module
 */
public interface ModuleService {
	
	public void clearAll();
	
	public WSSceneProjectInfo getSceneProjectInfo();
	
	/**
	 * packageVersion selects the form of the project returned.
	 */
	public WSFile getSceneProject( String packageVersion );
	
	public void storeSceneProject( WSFile sceneProjectFile );
	
	public WSFile getSceneProjectSegment( String packageVersion, int offset );
	
	/**
	 * lastSegment marks the end of a segmented upload. The result reports whether the segment was
	 * accepted.
	 */
	public boolean storeSceneProjectSegment( WSFile sceneProjectSegment, boolean lastSegment, boolean liveSegments );
	
    public int getSceneProjectSegmentationSize();
	
}

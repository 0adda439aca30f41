/*
 * Serializable record linking a scene resource ID to two position strings, one as seen from the
 * product and one as seen from a function block. With no constructor, both strings start null and
 * the ID starts at 0.
 */
package com.welvibex.utcs.webservice;

public class WSSceneResourceIdAndLocationURLs implements java.io.Serializable
{
    private int m_sceneResourceId;
    private String m_scenePositionSeenFromProduct;
    private String m_scenePositionSeenFromFunctionBlock;
    
    public String getScenePositionSeenFromFunctionBlock()
    {
        return this.m_scenePositionSeenFromFunctionBlock;
    }
    
    /**
     * The parameter names speak of location URLs, while the field names speak of positions. Both
     * refer to the same stored string.
     */
    public void setScenePositionSeenFromFunctionBlock( String theLocationURLSeenFromFunctionBlock )
    {
        this.m_scenePositionSeenFromFunctionBlock = theLocationURLSeenFromFunctionBlock;
    }
    
    public int getSceneResourceId()
    {
        return this.m_sceneResourceId;
    }
    
    public void setSceneResourceId(int theSceneResourceId)
    {
        this.m_sceneResourceId = theSceneResourceId;
    }
    
    public String getScenePositionSeenFromProduct()
    {
        return this.m_scenePositionSeenFromProduct;
    }

    public void setScenePositionSeenFromProduct(String theLocationURLSeenFromProduct)
    {
        this.m_scenePositionSeenFromProduct = theLocationURLSeenFromProduct;
    }
}

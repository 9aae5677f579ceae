/*
 * Describes a device addressed by a path. getParam gives the path as Shift_JIS bytes and getType
 * gives HD_TYPE, and DeviceInfoSPI reads both when connecting or adding a trust point.
 */
package jp.co.obtezo.xml.provider;

import java.io.UnsupportedEncodingException;

import jp.co.obtezo.xml.log.Logger;

public class DeviceInfoHD extends DeviceInfoSPI
{
    static final int HD_TYPE=0x301;
    private String path=null;

    public DeviceInfoHD(String path)
    {
    	super();
    	this.path=path;
    	// _logger was set by the superclass constructor, so it needs no null check here.
    	_logger.exiting(getClass().getName(),"DeviceInfoHD");
    }

    public String getPath()
    {
    	if (_logger == null) _logger = Logger.getLogger(getClass().getName());

        _logger.exiting(getClass().getName(),"getPath",path);
        return path;
    }
    int getType()
    {
    	if (_logger == null) _logger = Logger.getLogger(getClass().getName());

        // 769 is HD_TYPE in decimal.
        _logger.exiting(getClass().getName(),"getType",Integer.valueOf(769));
        return HD_TYPE;
    }
    byte [] getParam()
    {
    	if (_logger == null) _logger = Logger.getLogger(getClass().getName());

        _logger.finer("getParam()");

        byte [] retval=null;
        // A null path yields null parameters; an unsupported encoding also gives null, after a
        // warning.
        if (path !=null)
        {
	        try
	        {
	            retval=path.getBytes("SHIFT_JIS");
	        }
	        catch(UnsupportedEncodingException e)
	        {
	           _logger.warning("UnsupportedEncoding:"+e.getMessage());
	           retval=null;
	        }
        }
        _logger.exiting(getClass().getName(),"getParam",retval);
        return retval;
    }
}

//end of DeviceInfoHD.java

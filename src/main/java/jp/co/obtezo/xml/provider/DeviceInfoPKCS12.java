/*
 * Describes a device addressed by a file path. getParam gives the path as Shift_JIS bytes and
 * getType gives PKCS12_TYPE, and DeviceInfoSPI reads both when connecting or adding a trust point.
 */
package jp.co.obtezo.xml.provider;

import java.io.UnsupportedEncodingException;

import jp.co.obtezo.xml.log.Logger;

public class DeviceInfoPKCS12 extends DeviceInfoSPI
{
    static final int PKCS12_TYPE=0x306;
    private String path=null;

    public DeviceInfoPKCS12(String path)
    {
        super();
        this.path=path;
        // _logger was set by the superclass constructor, so no null check is needed.
        _logger.exiting(getClass().getName(),"DeviceInfoPKCS12");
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

        // 774 is PKCS12_TYPE in decimal.
        _logger.exiting(getClass().getName(),"getType",Integer.valueOf(774));
        return PKCS12_TYPE;
    }
    byte [] getParam()
    {
    	if (_logger == null) _logger = Logger.getLogger(getClass().getName());

        _logger.finer("getParam()");

        byte [] retval=null;
        // A null path, or an unsupported encoding, yields null parameters.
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

//end of DeviceInfoPKCS12.java

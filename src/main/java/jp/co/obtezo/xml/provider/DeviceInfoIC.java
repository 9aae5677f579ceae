/*
 * Describes a device reached through a named library, defaulting to _DEFAULT_DLLNAME. getParam
 * gives the library name as Shift_JIS bytes and getType gives IC_TYPE, which DeviceInfoSPI uses
 * when connecting or adding a trust point.
 */
package jp.co.obtezo.xml.provider;

import java.io.UnsupportedEncodingException;

import jp.co.obtezo.xml.log.Logger;

public class DeviceInfoIC extends DeviceInfoSPI
{
    public static final String _DEFAULT_DLLNAME="P11STD9.dll";

    private String dllName=null;
    static final int IC_TYPE=0x303;
    public DeviceInfoIC(String dllName)
    {
    	super();
    	// The default here means dllName is non-null from construction on, so getParam normally
    	// returns bytes.
    	this.dllName=(dllName!=null) ? dllName : _DEFAULT_DLLNAME;
    	_logger.exiting(getClass().getName(),"DeviceInfoIC");
    }

    public String getDllName()
    {
    	if (_logger == null) _logger = Logger.getLogger(getClass().getName());
        _logger.exiting(getClass().getName(),"getDllName",dllName);
        return (dllName!=null) ? dllName : _DEFAULT_DLLNAME;
    }
    int getType()
    {
    	if (_logger == null) _logger = Logger.getLogger(getClass().getName());

        // 771 is IC_TYPE in decimal.
        _logger.exiting(getClass().getName(),"getType",Integer.valueOf(771));
        return IC_TYPE;
    }
    byte [] getParam()
    {
    	if (_logger == null) _logger = Logger.getLogger(getClass().getName());

        _logger.finer("getParam()");

        byte [] retval=null;
        if (dllName !=null)
        {
	        try
	        {
	            retval=dllName.getBytes("SHIFT_JIS");
	        }
	        catch(UnsupportedEncodingException e)
	        {
	           // An unsupported encoding is logged and the parameter becomes null.
	           _logger.warning("UnsupportedEncoding:"+e.getMessage());
	           retval=null;
	        }
        }
        _logger.exiting(getClass().getName(),"getParam",retval);
        return retval;
    }
}

//end of DeviceInfoIC.java

/*
 * Describes a device addressed by a drive name. getParam gives that name as Shift_JIS bytes and
 * getType gives FD_TYPE, and DeviceInfoSPI reads both when connecting or adding a trust point.
 */
package jp.co.obtezo.xml.provider;

import java.io.UnsupportedEncodingException;

import jp.co.obtezo.xml.log.Logger;

public class DeviceInfoFD extends DeviceInfoSPI
{
    static final int FD_TYPE=0x302;
    private String drive=null;

    public DeviceInfoFD(String driveName)
    {
    	super();
    	drive=driveName;
    	// _logger was already set by the superclass constructor, so no null check is needed here.
    	_logger.exiting(getClass().getName(),"DeviceInfoFD");
    }

    public String getDriveName()
    {
    	if (_logger == null) _logger = Logger.getLogger(getClass().getName());

        _logger.exiting(getClass().getName(),"getDriveName",drive);
    	return drive;
    }
    int getType()
    {
    	if (_logger == null) _logger = Logger.getLogger(getClass().getName());

        // 770 is FD_TYPE in decimal.
        _logger.exiting(getClass().getName(),"getType",Integer.valueOf(770));
        return FD_TYPE;
    }
    byte [] getParam()
    {
    	if (_logger == null) _logger = Logger.getLogger(getClass().getName());

        _logger.finer("getParam()");

        byte [] retval=null;
        // A null drive name yields null parameters without encoding; an unsupported encoding also
        // gives null, after a warning.
        if (drive !=null)
        {
	        try
	        {
	            retval=drive.getBytes("SHIFT_JIS");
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

//end of DeviceInfoFD.java

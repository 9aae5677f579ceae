/*
 * Describes a device given directly as certificate bytes. getParam returns that array itself,
 * without copying or encoding, and getType gives MEMORY_TYPE.
 */
package jp.co.obtezo.xml.provider;

import jp.co.obtezo.xml.log.Logger;

public class DeviceInfoMemory extends DeviceInfoSPI
{
    static final int MEMORY_TYPE=0x304;
    private byte [] x509=null;

    public DeviceInfoMemory(byte [] x509)
    {
    	super();
    	_logger.entering(getClass().getName(),"DeviceInfoMemory",new Object [] {x509});
    	// The caller's array is kept by reference, so later changes to it alter what getParam and
    	// getX509 return.
    	this.x509=x509;
    	_logger.exiting(getClass().getName(),"DeviceInfoMemory");
    }

    public byte [] getX509()
    {
    	if (_logger == null) _logger = Logger.getLogger(getClass().getName());

        _logger.exiting(getClass().getName(),"getX509",x509);
        return x509;
    }
    int getType()
    {
    	if (_logger == null) _logger = Logger.getLogger(getClass().getName());

        // 772 is MEMORY_TYPE in decimal.
        _logger.exiting(getClass().getName(),"getType",Integer.valueOf(772));
        return MEMORY_TYPE;
    }

    byte [] getParam()
    {
    	if (_logger == null) _logger = Logger.getLogger(getClass().getName());

        _logger.exiting(getClass().getName(),"getParam",x509);
        return x509;
    }
}

//end of DeviceInfoMemory.java

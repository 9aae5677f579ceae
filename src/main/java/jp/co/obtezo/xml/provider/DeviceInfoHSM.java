/*
 * Describes a device reached through a named library, a slot number and a certificate identity.
 * getParam joins these into one star-separated Shift_JIS string, which DeviceInfoSPI passes on
 * when connecting. Either constructor stores the slot as text only when it is positive. Both also
 * keep the issuer name and a serial string derived from the certificate serial.
 */
package jp.co.obtezo.xml.provider;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.Principal;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import jp.co.obtezo.xml.log.Logger;

public class DeviceInfoHSM extends DeviceInfoSPI
{
    public static final String _DEFAULT_DLLNAME="p11tm.dll";

    static final int HSM_TYPE=0x307;

    private String dllName=null;
    private String paramSlotId=null;					// SlotID
    private String paramIssuerDN=null;
    private String paramSerialNumber=null;

    public DeviceInfoHSM(String dllName, int slotId, Certificate cert)
    {
        super();
        _logger.finer("DeviceInfoHSM("+dllName+")");

        // A null library name falls back to _DEFAULT_DLLNAME, so dllName is never null after
        // construction.
        this.dllName = (dllName!=null) ? dllName : _DEFAULT_DLLNAME;
        // A zero or negative slot id leaves paramSlotId null, which later makes getParam return
        // null.
        if(slotId > 0) {

                paramSlotId = new Integer(slotId).toString();
                _logger.finer("slotId =" + paramSlotId);
        }
        else {
                paramSlotId = null;
        }


        try
        {
            paramIssuerDN = ((X509Certificate)cert).getIssuerDN().toString();
            // シリアル番号をint値として取得する
            int serialInt = ((X509Certificate)cert).getSerialNumber().intValue();
            paramSerialNumber = MistyJNI.getSerialString(serialInt);

        } catch ( Exception e )	{
            _logger.warning("certificate information unavailable:"+e);
            cert = null;
            paramIssuerDN = null;
            paramSerialNumber = null;
        }


    	_logger.exiting(getClass().getName(),"DeviceInfoHSM");
    }



    /**
     * Works like the certificate constructor, but takes the issuer principal and serial number
     * directly.
     */
    public DeviceInfoHSM(String dllName, int slotId,  Principal issuerDN, BigInteger serialNumber)
    {
        super();
        this.dllName = (dllName!=null) ? dllName : _DEFAULT_DLLNAME;

        // slotIdに有効な値が設定されているか?
        // 設定されている場合のみparamSlotId に値を設定
        // そうでない場合 paramSlotIdは null のまま、処理を抜ける

        if(slotId > 0) {
	       paramSlotId = new Integer(slotId).toString();
        }
        else {
	       paramSlotId = null;
        }


        try
        {
            paramIssuerDN = ( issuerDN!=null) ? issuerDN.toString() : null;
	    _logger.finer("getIssuerDN complete = "+issuerDN.toString());


            // シリアル番号をint値として取得する
            int serialInt =  serialNumber.intValue();
            paramSerialNumber = MistyJNI.getSerialString(serialInt);

        } catch ( Exception e )
        {
              _logger.warning("certificate information unavailable:"+e);
              paramIssuerDN = null;
              paramSerialNumber = null;
        }


    	_logger.exiting(getClass().getName(),"DeviceInfoHSM");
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

        // 775 is HSM_TYPE in decimal.
        _logger.exiting(getClass().getName(),"getType",Integer.valueOf(775));
        return HSM_TYPE;
    }
    byte [] getParam()
    {
        String paramResult = null;


        if (_logger == null) _logger = Logger.getLogger(getClass().getName());

        _logger.finer("getParam()");

        byte [] retval=null;

        try
        {
        	// dll名*slotId*発行者DN*シリアル番号* の形式で組み立てる
        	if((dllName != null) && (paramIssuerDN != null) && (paramSlotId != null)){
                    paramResult = dllName;
	            paramResult += '*'+ paramSlotId;
        	    paramResult += '*'+ paramIssuerDN;
                    paramResult += '*'+ paramSerialNumber+'*';
        	}

                _logger.finer("param=\r\n"+ paramResult);

	        if (paramResult != null)
	            retval=paramResult.getBytes("SHIFT_JIS");
        }
        catch(UnsupportedEncodingException e)
        {
           _logger.warning("UnsupportedEncoding:"+e.getMessage());
           retval=null;
        }


        _logger.exiting(getClass().getName(),"getParam",retval);
        return retval;
    }


}

//end of DeviceInfoHSM.java

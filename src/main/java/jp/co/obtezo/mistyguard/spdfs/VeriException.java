/*
 * A checked exception that can carry one VeriStatus along with, or instead of, a message.
 */
package jp.co.obtezo.mistyguard.spdfs;

/**
 *
 * <b> VeriException </b>
 * <br>
 * <i> VeriException is an exception class carrying verification status. </i>
 *
 */
public class VeriException extends Exception
{
    private VeriStatus m_stat = null;

    /**
     * The error which does not have details.
     */
    public VeriException()
    { 	
    	super();
    }

    /**
     * The error having only a message.
     */
    public VeriException(String msg)
    {
    	super(msg);
    }

    /**
     * The error having status information for system messages.
     * But, the message is not set.
     */
    public VeriException(VeriStatus sts)
    {
    	// Only the status is stored; the implicit super() leaves the message null.
    	m_stat = sts;
    }
        
    /**
     * The error having status information for system messages.
     */
    public VeriException(VeriStatus sts, String msg)
    {
    	super(msg);
    	m_stat = sts;
    }

    /**
     * Obtains the status information.
     */
    public VeriStatus getStatus()
    {
     	// This returns null when the exception was built without a status.
     	return m_stat;
    }
   
}

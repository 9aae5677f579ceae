/*
 * Creates the transform implementation registered for an algorithm URI. The static block runs
 * Init.init before any lookup, ImplementMapper maps the URI to a class name, and that class is
 * built by reflection through its no-argument constructor.
 */
package jp.co.obtezo.xml.security.sig.algorithm;

import jp.co.obtezo.xml.security.Init;
import jp.co.obtezo.xml.security.config.ImplementMapper;
import jp.co.obtezo.xml.security.sig.transform.XMLTransformException;

public class TransformerLoader
{
    static
    {
		Init.init();
	}
	
	public static TransformAlgorithmSpi classLoad(String transformAlgorithmURI)
		throws XMLTransformException
	{
		TransformAlgorithmSpi spi = null;
		
		if(transformAlgorithmURI != null)
		{
			String className = ImplementMapper.getTransformClassName(transformAlgorithmURI);
			
			if(className != null)
			{
				try
				{
					// Each call creates a new instance; reflection failures are rethrown keeping
					// only their message.
					spi = (TransformAlgorithmSpi)Class.forName(className).newInstance();
				}
				catch (ClassNotFoundException e)
				{
					throw new XMLTransformException(e.getMessage());
				} catch (InstantiationException e)
				{
					throw new XMLTransformException(e.getMessage());
				} catch (IllegalAccessException e)
				{
					throw new XMLTransformException(e.getMessage());
				}
			}
			else
			{
				throw new XMLTransformException("unsupported transformURI");
			}
		}
		else
		{
			throw new XMLTransformException("Invalid argument");
		}
		
		return spi;
	}
}

/*
 * Holds the data passed between signature transforms in one of three forms (raw bytes, a single
 * DOM node or a set of nodes) and converts it to whichever form the next step asks for. The
 * constructor fixes the form in _type. getBytes, getNodeSet and getNode then either hand back the
 * stored value or derive one: they parse bytes with namespace-aware DOM parsers, flatten a node
 * tree into a set, or canonicalize back to bytes. The comment flag and exclude node must be set
 * before getNodeSet is called on a node container, since they are read only during that
 * conversion.
 */
package jp.co.obtezo.xml.security.sig.algorithm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import jp.co.obtezo.xml.security.sig.transform.XMLTransformException;
import jp.co.obtezo.xml.util.XMLErrorHandler;
import jp.co.obtezo.xml.util.c14n.C14NOmitComments;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class TransformContainer 
{
	/**
	 * Form codes kept in _type; for NO_DATA, the field's default, getNodeSet and getNode return
	 * null.
	 */
	public static final int      NO_DATA     = 0;
	public static final int      TYPE_BYTES  = 1;
	public static final int      TYPE_NODE   = 2;
	public static final int      TYPE_NODESET= 3;
	/**
	 * Base URL given to node and node-set containers, which have no source location of their own;
	 * if it cannot be built, the class fails to initialise.
	 */
	static final URL             _currentURL;
	
	static
	{
		try
		{
			_currentURL = new URL("file:.");
		} catch (Exception e)
		{
			throw new RuntimeException("Unable to create current URL");
		}
	}
	
	int                _type        = NO_DATA;
	Set                _nodeset     = null;
	Node               _node        = null;
	byte[]             _bytes       = null;
	URL                _baseURL     = null;
	/**
	 * Read only when a node container is flattened in getNodeSet; by default comment nodes are
	 * kept.
	 */
	boolean            _includeComments = true;
	/**
	 * Node whose subtree is left out when a node container is flattened; null leaves nothing out.
	 */
	Node               _excludeNode   = null;
	
	public TransformContainer(byte[] bytes, URL baseURL)
	{
		_bytes   = bytes;
		_baseURL = baseURL;
		_type    = TYPE_BYTES;
	}

	public TransformContainer(String data, URL baseURL) throws UnsupportedEncodingException
	{
		this(data, "UTF-8", baseURL);
	}
	
	public TransformContainer(String data, String encoding, URL baseURL) throws UnsupportedEncodingException
	{
		this(data.getBytes(encoding), baseURL);
	}
	
	public TransformContainer(Node node)
	{
		_node    = node;
		_baseURL = _currentURL;
		_type    = TYPE_NODE;
	}
	
	public TransformContainer(Set nodeset)
	{
		_nodeset = nodeset;
		_baseURL = _currentURL;
		_type    = TYPE_NODESET;
	}
	
	public int getType()
	{
		return _type;
	}
	
	public void setIncludeComments(boolean flag)
	{
		_includeComments = flag;
	}
	
	public boolean getIncludeComments()
	{
		return _includeComments;
	}
	
	public void setExcludeNode(Node exclude)
	{
		_excludeNode = exclude;
	}
	
	public Node getExcludeNode()
	{
		return _excludeNode;
	}
	
	public URL getBaseURL()
	{
		return _baseURL;
	}
	
	/**
	 * Stored bytes are returned as they are. Node and node-set containers are canonicalized anew
	 * on every call by passing this whole container to C14NOmitComments, and any failure is
	 * rethrown as XMLTransformException without its cause.
	 */
	public byte[] getBytes() throws XMLTransformException
	{
		byte[] retval = null;
		
		if(_bytes != null)
		{
			retval = _bytes;
		}
		else
		{
			try
			{
				C14NOmitComments c14n = new C14NOmitComments();
				retval = c14n.canonicalize(this);
			}
			catch(Exception e)
			{
				throw new XMLTransformException("can't transform to bytes data");
			}
		}
		return retval;
	}
	
	/**
	 * Bytes are parsed on every call and a node is flattened using the current exclude node and
	 * comment flag. A stored set is returned as the same object, so changes to it reach this
	 * container.
	 */
	public Set getNodeSet() throws XMLTransformException
	{
		Set retval = null;
		
		try
		{
			switch(_type)
			{
				case TYPE_BYTES:
					retval = convertBytesToSet(_bytes);
					break;
				case TYPE_NODE:
					retval = convertNodeToSet(_node, _excludeNode, _includeComments);
					break;
				case TYPE_NODESET:
					retval = _nodeset;
					break;
				default:
					break;
			}
		}
		catch(Exception e)
		{
			throw new XMLTransformException("can't transform to NodeList or Node");
		}
		return retval;
	}
	
	public Node getNode() throws XMLTransformException
	{
		Node retval = null;
		
		try
		{
			switch(_type)
			{
				case TYPE_BYTES:
					retval = convertBytesToNode(_bytes, _baseURL);
					break;
				case TYPE_NODE:
					retval = _node;
					break;
				case TYPE_NODESET:
					// Only a one-element set yields a node; a set of three nodes, or an empty set,
					// gives null rather than an error.
					if(_nodeset.size() == 1)
					{
						Iterator it = _nodeset.iterator();
						retval = (Node)it.next();
					}
					else
					{
						retval = null;
					}
					break;
				default:
					break;
			}
		}
		catch(Exception e)
		{
			throw new XMLTransformException("can't transform to NodeList or Node");
		}
		return retval;
	}
	
	/**
	 * First parses the bytes as a whole validating, namespace-aware document, with baseURL as the
	 * system id so relative references resolve against it. If that parse raises SAXException, the
	 * content is wrapped in a Tmp element and parsed again.
	 */
	public Node convertBytesToNode(byte[] bytes, URL baseURL)
		throws IOException, ParserConfigurationException, SAXException, XMLTransformException
	{
		Node retval = null;
		
		try
		{
			ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
			InputSource          is   = new InputSource(bais);
			is.setSystemId(baseURL.toString());
	        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setValidating(true);
			disableExternalEntities(factory);
	        DocumentBuilder        builder = factory.newDocumentBuilder();
			builder.setErrorHandler(new XMLErrorHandler());
			Document               doc     = builder.parse(is);
			retval = doc;
		}
		catch(SAXException e)
		{
			// not a well-formed document on its own: wrap it in a temporary root element and parse again
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			baos.write("<Tmp>".getBytes("UTF-8"));
			// The wrapped content comes from this container's getBytes, not from the bytes
			// argument.
			baos.write(this.getBytes());
			baos.write("</Tmp>".getBytes("UTF-8"));
			ByteArrayInputStream   bais = new ByteArrayInputStream(baos.toByteArray());
			baos.close();
			InputSource            is   = new InputSource(bais);
			is.setEncoding("UTF-8");
	        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setValidating(true);
			disableExternalEntities(factory);
	        DocumentBuilder        builder = factory.newDocumentBuilder();
			builder.setErrorHandler(new XMLErrorHandler());
			Document               doc     = builder.parse(is);
			// Returns the wrapper's children gathered in a document fragment, not the wrapper
			// element itself.
			Element          wrapper  = doc.getDocumentElement();
			DocumentFragment fragment = doc.createDocumentFragment();
			while(wrapper.getFirstChild() != null)
			{
				fragment.appendChild(wrapper.getFirstChild());
			}
			retval = fragment;
		}
		catch(Exception e)
		{
			// This catch sees only failures of the first parse other than SAXException; they are
			// reported as XMLTransformException, while exceptions thrown inside the retry propagate
			// to the caller.
			throw new XMLTransformException("can't transform to Node");
		}
		return retval;
	}
	
	/**
	 * Parses without DTD validation but requests schema validation where the parser accepts that
	 * attribute, then flattens from the document element without comments. A SAXException triggers
	 * the same Tmp-wrapping retry as convertBytesToNode.
	 */
	public Set convertBytesToSet(byte[] bytes)
		throws IOException, ParserConfigurationException, SAXException, XMLTransformException
	{
		Set retval = null;
		
		try
		{
			ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
			InputSource          is   = new InputSource(bais);
	        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			try
			{
				factory.setAttribute("http://apache.org/xml/features/validation/schema", new Boolean(true));
			}
			catch(IllegalArgumentException e)
			{
				// attribute not supported by this parser
			}
			disableExternalEntities(factory);
	        DocumentBuilder        builder = factory.newDocumentBuilder();
			builder.setErrorHandler(new XMLErrorHandler());
			Document               doc     = builder.parse(is);
			// Flattening starts at the document element, so the document node and any nodes
			// outside the root element are not in the set.
			Node                   node    = doc.getDocumentElement();
			retval = convertNodeToSet(node, null, false);
		}
		catch(SAXException e)
		{
			// not a well-formed document on its own: wrap it in a temporary root element and parse again
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			baos.write("<Tmp>".getBytes("UTF-8"));
			baos.write(this.getBytes());
			baos.write("</Tmp>".getBytes("UTF-8"));
			ByteArrayInputStream   bais = new ByteArrayInputStream(baos.toByteArray());
			baos.close();
			InputSource            is   = new InputSource(bais);
			is.setEncoding("UTF-8");
	        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			try
			{
				factory.setAttribute("http://apache.org/xml/features/validation/schema", new Boolean(true));
			}
			catch(IllegalArgumentException ex)
			{
				// attribute not supported by this parser
			}
			disableExternalEntities(factory);
	        DocumentBuilder        builder = factory.newDocumentBuilder();
			builder.setErrorHandler(new XMLErrorHandler());
			Document               doc     = builder.parse(is);
			retval = new HashSet();
			for(Node child = doc.getDocumentElement().getFirstChild(); child != null; child = child.getNextSibling())
			{
				convertNodeToSetInternal(child, retval, null, false);
			}
		}
		return retval;
	}
	
	/**
	 * Applied to every factory before a builder is made. setFeature throws
	 * ParserConfigurationException on a parser lacking one of these features, which ends that
	 * parse attempt.
	 */
	private static void disableExternalEntities(DocumentBuilderFactory factory)
		throws ParserConfigurationException
	{
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.setXIncludeAware(false);
	}
	
	/**
	 * Returns an empty set when exclude is node itself or one of its ancestors; otherwise it walks
	 * the tree below node and skips only exclude's subtree.
	 */
	public Set convertNodeToSet(Node node, Node exclude, boolean includeComments)
    {
    	Set result = new HashSet();
    	
    	if(exclude == null || !isDescendantOrSelf(exclude, node))
        {
    		convertNodeToSetInternal(node, result, exclude, includeComments);
        }
    	
    	return result;
    }
	
	/**
	 * Elements add themselves and their attributes and then descend, and the document node adds
	 * nothing but descends. Doctype nodes and the excluded node stop the walk. Text, comments when
	 * included, and every other type such as CDATA or processing instructions are added without
	 * descending.
	 */
	void convertNodeToSetInternal(Node node, Set result, Node exclude, boolean includeComments)
    {
    	if(node == exclude)
        {
            return;
        }
    	
        switch(node.getNodeType())
        {
            case Node.ELEMENT_NODE:
            {
                result.add(node);
                Element             el      = (Element)node;
                if(el.hasAttributes())
                {
                    NamedNodeMap        attributes     = el.getAttributes();
                    for(int i=0; i<attributes.getLength(); i++)
                    {
                    	result.add(attributes.item(i));
                    }
                }
                break;
            }
            case Node.TEXT_NODE:
            {
                result.add(node);
                return;
            }
            case Node.COMMENT_NODE:
            {
            	if(includeComments)
            	{
            		result.add(node);
            	}
                return;
            }
            case Node.DOCUMENT_TYPE_NODE:
            {
                return;
            }
            case Node.DOCUMENT_NODE:
            {
                break;
            }
            default:
            {
                result.add(node);
                return;
            }
        }

        Node child = node.getFirstChild();
        while (child != null) {
            convertNodeToSetInternal(child, result, exclude, includeComments);
            child = child.getNextSibling();
        }
    }
	
    /**
     * Walks upward from descendantOrSelf and reports whether ancestor is met, stepping from an
     * attribute to its owner element because DOM attributes have no parent node. For example, an
     * attribute of a child of ancestor moves to that child, then to ancestor, and gives true.
     */
    public boolean isDescendantOrSelf(
        Node ancestor,
        Node descendantOrSelf)
    {
    	if(ancestor == descendantOrSelf)
        {
            return true;
        }
        
    	Node parent = descendantOrSelf;

        while(parent != null)
        {
            if(parent == ancestor)
            {
                return true;
            }
            if(parent.getNodeType() == Node.ATTRIBUTE_NODE)
            {
                parent = ((Attr)parent).getOwnerElement();
            }
            else
            {
                parent = parent.getParentNode(); 
            }
        }
        return false;
    }
}

package cn.ralmemex.framework.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * XML工具类
 * <br>解析xml文件为Document,按XPath(1.0)选取节点
 */
public class XMLUtil {

	/**
	 * 解析xml文件
	 * 
	 * @param path
	 *            文件的绝对路径
	 * @return
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	public static Document xmlFile2Documnet(String path) throws ParserConfigurationException, SAXException, IOException {
		return newDocumentBuilder().parse(new File(path));
	}

	/**
	 * 解析xml输入流,流由调用者关闭
	 * 
	 * @param is
	 * @return
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	public static Document xmlFile2Documnet(InputStream is) throws ParserConfigurationException, SAXException, IOException {
		return newDocumentBuilder().parse(is);
	}

	/**
	 * 选取XPath匹配的所有节点
	 * 
	 * @param node
	 *            上下文节点(可为Document)
	 * @param xpath
	 *            如 //Action
	 * @return 匹配的节点,无匹配时长度为0
	 * @throws XPathExpressionException
	 */
	public static NodeList selectNodes(Node node, String xpath) throws XPathExpressionException {
		return (NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath, node, XPathConstants.NODESET);
	}

	/**
	 * 选取XPath匹配的第一个元素
	 * 
	 * @param node
	 *            上下文节点(可为Document)
	 * @param xpath
	 *            如 //hibernate-configuration/session-factory
	 * @return 第一个匹配的元素,无匹配时为null
	 * @throws XPathExpressionException
	 */
	public static Element selectSingleElement(Node node, String xpath) throws XPathExpressionException {
		NodeList nl = selectNodes(node, xpath);
		for (int i = 0; i < nl.getLength(); i++) {
			if (nl.item(i) instanceof Element) {
				return (Element) nl.item(i);
			}
		}
		return null;
	}

	private static DocumentBuilder newDocumentBuilder() throws ParserConfigurationException {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder();
	}
}

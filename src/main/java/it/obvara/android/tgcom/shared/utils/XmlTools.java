/*
 * Parses XML from a Reader into a DOM Document and reads single string values from it by XPath, so
 * a caller parses once and then queries the same Document as often as needed.
 */
package it.obvara.android.tgcom.shared.utils;

import android.util.Log;

import java.io.IOException;
import java.io.Reader;

import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XmlTools {

	public static Document parse(final Reader reader) throws ParserConfigurationException, IOException, SAXException {
		final InputSource is = new InputSource(reader);
		final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// keep external entities from being resolved where the parser allows it
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (final ParserConfigurationException ex) {
			// A parser that rejects these features only logs a warning here, and parsing goes on
			// with that parser's default entity handling.
			Log.w("SportmediasetCommons", ex.getMessage());
		}
		final DocumentBuilder builder = factory.newDocumentBuilder();
		final Document document = builder.parse(is);
		return document;
	}

	public static String getProperty(final Document document, final String expression) {
		return getProperty(document, expression, null);
	}

	/**
	 * A new XPath is built on each call, and ctx is needed only when the expression uses namespace
	 * prefixes. The result is the string value of the first matching node, an empty string when
	 * nothing matches, and null only when the expression fails to compile or evaluate.
	 */
	public static String getProperty(final Document document, final String expression, final NamespaceContext ctx) {
		String value = null;
		final XPath xpath = XPathFactory.newInstance().newXPath();
		if (ctx != null) {
			xpath.setNamespaceContext(ctx);
		}
		try {
			value = (String) xpath.evaluate(expression, document, XPathConstants.STRING);
		} catch (final XPathExpressionException ex) {
			Log.e("SportmediasetCommons", ex.getMessage(), ex);
		}
		Log.d("SportmediasetCommons", "expression: " + expression + " - value: " + value);
		return value;
	}
}

/*
 * Extracts page marks from an XML string. Every item element anywhere in the document becomes a
 * PageMarkInfo built from its start, end, page and text child elements, and is appended to
 * results. The DOM builder runs with external entities, external DTD loading, XInclude and entity
 * expansion turned off. Results accumulate across calls until clear empties them.
 */
package com.lanbevia.runaengine.epub;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import com.lanbevia.runaengine.epubviewer.PageMarkInfo;

public class PageMarkParser
{
	/**
	 * Caller-visible list; each parse2 call appends to it, and only clear removes entries.
	 */
	public ArrayList<PageMarkInfo> results = new ArrayList<PageMarkInfo>();
	
	public void clear()
	{
		results.clear();
	}

	/**
	 * Each feature is tried on its own, so a parser that rejects one still has the others switched
	 * off.
	 */
	private static DocumentBuilderFactory newDocumentBuilderFactory()
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		String[] features = {
			"http://xml.org/sax/features/external-general-entities",
			"http://xml.org/sax/features/external-parameter-entities",
			"http://apache.org/xml/features/nonvalidating/load-external-dtd"
		};
		for (String feature : features)
		{
			try
			{
				factory.setFeature(feature, false);
			}
			catch (ParserConfigurationException e)
			{
				// Feature not supported by this parser
			}
		}
		factory.setXIncludeAware(false);
		factory.setExpandEntityReferences(false);
		return factory;
	}
	/**
	 * Checked parse and XPath errors are printed, and since they occur before the loop, the call
	 * then adds nothing.
	 */
	public void parse2(String content, int depth, int offset)
	{
		XPath getPracticeQuestions = XPathFactory.newInstance().newXPath();

		// Create Input Source
		InputSource inputSource;
		try
		{
			inputSource = new InputSource(new StringReader(content));

			// Get items
			NodeList itemNodes = (NodeList)getPracticeQuestions.evaluate("//item",   newDocumentBuilderFactory().newDocumentBuilder().parse(inputSource), XPathConstants.NODESET);


			// Loop through items
			for(int i=0; i < itemNodes.getLength(); i++)
			{
				final Node practiceQuestion = itemNodes.item(i);

				// Items with no child nodes produce no PageMarkInfo.
				if (!practiceQuestion.hasChildNodes()) continue;

				PageMarkInfo np = new PageMarkInfo();

				String itemID = Integer.toString(depth);

				// Read item details
				NodeList questionData = practiceQuestion.getChildNodes();
				for(int j=0; j < questionData.getLength(); j++)
				{
					Node node = questionData.item(j);

					// Children are matched by name, case-insensitively. Text and comment nodes
					// have names such as #text and fall through. A missing child leaves that field
					// unset by this loop.
					String name = node.getNodeName();
					String value = node.getTextContent();

					if (name.equalsIgnoreCase("start"))
					{
						np.start = value;
					}
					else if (name.equalsIgnoreCase("end"))
					{
						np.end = value;
					}
					else if (name.equalsIgnoreCase("page"))
					{
						// The page is the parsed integer plus offset, so 12 with offset 3 gives
						// 15. A non-integer value throws NumberFormatException, which none of the
						// catch blocks handle.
						np.page = Integer.parseInt(value) + offset;
					}
					else if (name.equalsIgnoreCase("text"))
					{
						np.text = value;
					}
				}
				// Add item
				results.add(np);
			}
		}
		catch (SAXException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (ParserConfigurationException e)
		{
			e.printStackTrace();
		}
		catch (XPathExpressionException e)
		{
			e.printStackTrace();
		}
	}
}

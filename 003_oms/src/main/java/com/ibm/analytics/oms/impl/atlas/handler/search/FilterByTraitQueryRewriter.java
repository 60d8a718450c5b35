/*
 * Adds a trait filter to an Atlas DSL query. rewrite parses the query into rootNode_ and rewrites
 * only the first comma-separated query, so that its source condition is ANDed with
 * traitFilterExpression_ formatted with the source entity type found by SourceTypeFinder. It then
 * appends the remaining queries as re-rendered text. A blank query or filter, or a parse tree with
 * no usable first query, returns the query unchanged. Output builds up in modifiedQuery_, which is
 * never cleared, so a second rewrite call on the same instance appends to the first result.
 */
package com.ibm.analytics.oms.impl.atlas.handler.search;

import com.ibm.analytics.oms.impl.atlas.dsl.AtlasQueryParser;
import com.ibm.analytics.oms.impl.atlas.dsl.AtlasQueryParser.IdentifierContext;
import com.ibm.analytics.oms.impl.atlas.dsl.AtlasQueryParser.QueryContext;
import com.ibm.analytics.oms.impl.atlas.dsl.AtlasQueryParser.SingleQrySrcContext;
import com.ibm.analytics.oms.impl.atlas.dsl.AtlasQueryParser.SingleQueryContext;
import com.ibm.analytics.oms.impl.atlas.dsl.DslParser;

import java.text.MessageFormat;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.tree.ParseTree;

public class FilterByTraitQueryRewriter
{
	private static final Logger logger_ = Logger.getLogger(FilterByTraitQueryRewriter.class.getName());
	private static final String QUERY_DELIMITER = ",";
	private static final String TOKEN_WHERE = "where";
	
	private String query_;
	private String traitFilterExpression_;
	private StringBuffer modifiedQuery_ = new StringBuffer();
	private QueryContext rootNode_;
	private final int INDEX_ZERO = 0;

	
	public FilterByTraitQueryRewriter(String query, String traitFilterExpression)
   {
		query_                 = query;
		traitFilterExpression_ = traitFilterExpression;
	}

	
	public String rewrite()
	{
		if (! isSpecified(query_) || ! isSpecified(traitFilterExpression_))
		{
			logger_.log(Level.WARNING, "No query specified to rewrite.");
			return query_;
		}
		
		parseQuery();
		
		List<SingleQueryContext> singleQueryNodes = rootNode_.singleQuery();
		
		if (singleQueryNodes == null || singleQueryNodes.isEmpty())
		{
			logger_.log(Level.WARNING, "No query found to rewrite.");
			return query_;
		}
		
		SingleQueryContext firstQueryNode = singleQueryNodes.get(INDEX_ZERO);
		
		if (firstQueryNode == null)
		{
			logger_.log(Level.WARNING, "No query found to rewrite.");
			return query_;
		}
		
		if (firstQueryNode.singleQrySrc() == null)
		{
			logger_.log(Level.WARNING, "No query found to rewrite.");
			return query_;
		}

		String modifiedFirstQuery = rewriteFirstQueryNode(firstQueryNode);
		modifiedQuery_.append(modifiedFirstQuery);
		
		// Later queries pass through untouched, each preceded by a comma and a space.
		if (singleQueryNodes.size() > 1)
		{
			for (int i = 1; i < singleQueryNodes.size(); i++)
			{
				SingleQueryContext singleQueryNode = singleQueryNodes.get(i);
				modifiedQuery_.append(QUERY_DELIMITER + ' ');
				modifiedQuery_.append(getText(singleQueryNode));
			}
		}
		
		return modifiedQuery_.toString();
			
	}


	private String rewriteFirstQueryNode(SingleQueryContext firstQueryNode)
	{
		StringBuffer modifiedQuery = new StringBuffer();
		
		SingleQrySrcContext firstQuerySrcNode = firstQueryNode.singleQrySrc();
		
		// A query source with a filter clause is preferred over a from clause; if neither is
		// present, the source is copied without any trait filter.
		if (firstQuerySrcNode.srcFilterClause() != null)
		{
			modifiedQuery.append(rewriteSrcFilterClause(firstQuerySrcNode));
		}
		else if (firstQuerySrcNode.fromClause() != null)
		{
			modifiedQuery.append(rewriteFromClause(firstQuerySrcNode));
		}
		else
		{
			logger_.log(Level.SEVERE, 
					"Internal error - Invalid state due to a change in query grammar.");
			modifiedQuery.append(getText(firstQuerySrcNode));
		}


		if (firstQueryNode.selectClause() != null)
			modifiedQuery.append(' ' + getText(firstQueryNode.selectClause()));
		
		return modifiedQuery.toString();
	}


	private String rewriteFromClause(SingleQrySrcContext firstQuerySrcNode)
   {
		// With no source type found there is nothing to put into the filter pattern, so the source
		// is returned without the trait filter.
		String entityType = SourceTypeFinder.getSourceType(rootNode_);
		
		if (! isSpecified(entityType))
			return getText(firstQuerySrcNode);
		
		StringBuffer modifiedQuery = new StringBuffer();
		
		modifiedQuery.append(getText(firstQuerySrcNode.fromClause()) + ' ');
		
		if (firstQuerySrcNode.whereClause() != null)
		{
			// Joins an existing where clause and the trait filter with "and", putting each
			// in parentheses so that any "or" inside them stays grouped.
			String whereText = getText(firstQuerySrcNode.whereClause()).trim();
			// Strips the leading where keyword from the rendered clause; e.g. from Table where a =
			// 1 with pattern P({0}) gives roughly from Table where (a = 1) and (P(Table)).
			String condition = whereText.substring(TOKEN_WHERE.length()).trim();
			modifiedQuery.append(TOKEN_WHERE + ' ' + '(' + condition + ')' + ' ' + "and (" );
			
			modifiedQuery.append(traitFilterExpression(entityType) + ')' + ' ');
			
		}
		else
		{
			modifiedQuery.append(TOKEN_WHERE + ' ' + "(" );
			modifiedQuery.append(traitFilterExpression(entityType) + ')' + ' ');
			
		}
		
		return modifiedQuery.toString();
   }


	private String rewriteSrcFilterClause(SingleQrySrcContext firstQuerySrcNode)
   {
		String entityType = SourceTypeFinder.getSourceType(rootNode_);
		
		if (! isSpecified(entityType))
			return getText(firstQuerySrcNode);
		
		StringBuffer modifiedQuery = new StringBuffer();
		
		// The filter clause already contains its condition, so the trait filter is simply appended
		// after and, in parentheses.
		modifiedQuery.append(getText(firstQuerySrcNode) + ' ' + "and (" );
		
		modifiedQuery.append(traitFilterExpression(entityType) + ')' + ' ');
		
		return modifiedQuery.toString();
   }


	/**
	 * MessageFormat replaces {0} in the pattern with the first argument, here the entity type;
	 * single quotes in the pattern act as escapes and must be doubled to appear literally.
	 */
	private String traitFilterExpression(String...strings)
	{
		return MessageFormat.format(traitFilterExpression_, (Object []) strings);
	}
	
	
	private boolean isSpecified(String str)
	{
		return (str != null && str.trim().length() > 0);
	}
	
	
	private void parseQuery() throws RecognitionException
	{
		AtlasQueryParser parser = DslParser.createParser(query_);

		rootNode_ = parser.query();		
	}
	
	
	// Rebuilds the text of a parse tree, separating tokens and identifiers by spaces.
	private String getText(ParseTree ctx)
	{
		// A null node, and any terminal node since it has no children, renders as an empty string.
		if (ctx == null)
			return "";
		
		if (ctx.getChildCount() == 0)
			return "";
		
		
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < ctx.getChildCount(); i++)
		{
			 ParseTree pTree = ctx.getChild(i);
			 // Identifier rule nodes are taken whole through getText, which joins their tokens
			 // with no spaces. Other rule nodes are recursed into, and each terminal gets a
			 // trailing space, so the result usually ends with a space.
			 if (pTree instanceof ParserRuleContext)
			 {
			 	if (pTree instanceof IdentifierContext )
			 	{
			 		builder.append(pTree.getText() + ' ');
			 	}
			 	else
			 	{
			 		builder.append(getText(pTree));
			 	}
			 }
			 else
			 {
			 	builder.append(pTree.getText() + ' ');
			 }

		}
		
       return builder.toString();
	}

}

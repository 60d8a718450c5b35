/*
 * ANTLR visitor that finds the source entity type of an Atlas DSL query. getSourceType runs a
 * fresh finder over the first single query only. Each trait-filter, attribute-filter or
 * from-source node it meets stores the text of its first child in type_, overwriting any earlier
 * match, and the overrides do not visit their own children. The result is null when there is no
 * first query or no such node.
 */
package com.ibm.analytics.oms.impl.atlas.handler.search;

import com.ibm.analytics.oms.impl.atlas.dsl.AtlasQueryBaseVisitor;
import com.ibm.analytics.oms.impl.atlas.dsl.AtlasQueryParser.EntityAttrSpecifiedFilterExprContext;
import com.ibm.analytics.oms.impl.atlas.dsl.AtlasQueryParser.EntityTraitFilterExprContext;
import com.ibm.analytics.oms.impl.atlas.dsl.AtlasQueryParser.FromSrcContext;
import com.ibm.analytics.oms.impl.atlas.dsl.AtlasQueryParser.QueryContext;
import com.ibm.analytics.oms.impl.atlas.dsl.AtlasQueryParser.SingleQueryContext;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTree;

public class SourceTypeFinder extends AtlasQueryBaseVisitor<String>
{
	private static final int INDEX_ZERO = 0;

	
	private String type_;

	
	public SourceTypeFinder()
	{
		
	}
	
	
	public static String getSourceType(QueryContext rootNode)
	{
		List<SingleQueryContext> singleQueryNodes = rootNode.singleQuery();
		
		if (singleQueryNodes == null || singleQueryNodes.isEmpty())
			return null;
		
		SingleQueryContext firstQueryNode = singleQueryNodes.get(INDEX_ZERO);
		
		if (firstQueryNode == null)
			return null;
		
		SourceTypeFinder finder = new SourceTypeFinder();
		finder.visit(firstQueryNode);
		
		return finder.getType();
	}
	
	
	private String getType()
	{
		return type_;
	}


	@Override
	public String visitEntityTraitFilterExpr(EntityTraitFilterExprContext ctx)
	{
		// If this child is a rule node, getText joins its tokens without spaces.
		ParseTree typeTree = ctx.getChild(0);
		
		type_ = typeTree.getText();
		
		return null;
	}



	@Override
	public String visitEntityAttrSpecifiedFilterExpr(EntityAttrSpecifiedFilterExprContext ctx)
	{
		ParseTree typeTree = ctx.getChild(0);
		
		type_ = typeTree.getText();
		
		return null;
	}



	@Override
	public String visitFromSrc(FromSrcContext ctx)
	{
	   ParseTree typeTree = ctx.getChild(0);
	   
	   type_ = typeTree.getText();
	   
	   return null;
	}


}

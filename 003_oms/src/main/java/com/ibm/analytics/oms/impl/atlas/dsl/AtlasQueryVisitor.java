/*
 * Declares one visit method for each AtlasQueryParser rule context, from the top-level query down
 * to literals, so an implementation can produce a value of type T for each kind of node.
 * AtlasQueryBaseVisitor implements all of them by visiting children.
 */
package com.ibm.analytics.oms.impl.atlas.dsl;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Extending ParseTreeVisitor means implementers must also supply visit, visitChildren,
 * visitTerminal and visitErrorNode.
 */
public interface AtlasQueryVisitor<T> extends ParseTreeVisitor<T> {
	public T visitQuery(AtlasQueryParser.QueryContext ctx);
	public T visitSingleQuery(AtlasQueryParser.SingleQueryContext ctx);
	public T visitSingleQrySrc(AtlasQueryParser.SingleQrySrcContext ctx);
	public T visitFromClause(AtlasQueryParser.FromClauseContext ctx);
	public T visitFromSrc(AtlasQueryParser.FromSrcContext ctx);
	public T visitSrcFilterClause(AtlasQueryParser.SrcFilterClauseContext ctx);
	public T visitWhereClause(AtlasQueryParser.WhereClauseContext ctx);
	public T visitSelectClause(AtlasQueryParser.SelectClauseContext ctx);
	public T visitSelectStmtList(AtlasQueryParser.SelectStmtListContext ctx);
	public T visitSelectStmt(AtlasQueryParser.SelectStmtContext ctx);
	public T visitAlias(AtlasQueryParser.AliasContext ctx);
	public T visitExpr(AtlasQueryParser.ExprContext ctx);
	public T visitEntityTraitFilterExpr(AtlasQueryParser.EntityTraitFilterExprContext ctx);
	public T visitEntityAttrSpecifiedFilterExpr(AtlasQueryParser.EntityAttrSpecifiedFilterExprContext ctx);
	public T visitPrimary(AtlasQueryParser.PrimaryContext ctx);
	public T visitIdentifier(AtlasQueryParser.IdentifierContext ctx);
	public T visitListLiteral(AtlasQueryParser.ListLiteralContext ctx);
	public T visitLiteral(AtlasQueryParser.LiteralContext ctx);
}

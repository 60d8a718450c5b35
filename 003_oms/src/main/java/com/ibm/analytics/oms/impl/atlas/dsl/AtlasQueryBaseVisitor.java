/*
 * Supplies a default for every AtlasQueryVisitor method in which each one just calls
 * visitChildren, so a subclass can override only the grammar rules it cares about and the rest of
 * the tree is still walked. With ANTLR's default aggregation, the value returned for a node is the
 * result from its last child, or null when it has no children.
 */
package com.ibm.analytics.oms.impl.atlas.dsl;

import org.antlr.v4.runtime.tree.AbstractParseTreeVisitor;

/**
 * AbstractParseTreeVisitor provides visitChildren, defaultResult and aggregateResult, so
 * overriding those changes how every method below combines child results.
 */
public class AtlasQueryBaseVisitor<T> extends AbstractParseTreeVisitor<T> implements AtlasQueryVisitor<T> {

	@Override
	public T visitQuery(AtlasQueryParser.QueryContext ctx) {
		// A rule without a subclass override still recurses, so the subclass's overrides for nodes
		// further down are still reached.
		return visitChildren(ctx);
	}
	
	@Override public T visitSingleQuery(AtlasQueryParser.SingleQueryContext ctx) {
		return visitChildren(ctx);
	}
	
	@Override public T visitSingleQrySrc(AtlasQueryParser.SingleQrySrcContext ctx) {
		return visitChildren(ctx);
	}
	
	@Override public T visitFromClause(AtlasQueryParser.FromClauseContext ctx) {
		return visitChildren(ctx);
	}
	
	@Override public T visitFromSrc(AtlasQueryParser.FromSrcContext ctx) {
		return visitChildren(ctx);
	}
	
	@Override public T visitSrcFilterClause(AtlasQueryParser.SrcFilterClauseContext ctx) {
		return visitChildren(ctx);
	}
	
	@Override public T visitWhereClause(AtlasQueryParser.WhereClauseContext ctx) {
		return visitChildren(ctx);
	}
	
	@Override public T visitSelectClause(AtlasQueryParser.SelectClauseContext ctx) {
		return visitChildren(ctx);
	}
	
	@Override public T visitSelectStmtList(AtlasQueryParser.SelectStmtListContext ctx) {
		return visitChildren(ctx);
	}
	
	@Override public T visitSelectStmt(AtlasQueryParser.SelectStmtContext ctx) {
		return visitChildren(ctx);
	}
	
	@Override public T visitAlias(AtlasQueryParser.AliasContext ctx) {
		return visitChildren(ctx);
	}
	
	@Override public T visitExpr(AtlasQueryParser.ExprContext ctx) {
		return visitChildren(ctx);
	}
	
	@Override public T visitEntityTraitFilterExpr(AtlasQueryParser.EntityTraitFilterExprContext ctx) {
		return visitChildren(ctx);
	}
	
	@Override public T visitEntityAttrSpecifiedFilterExpr(AtlasQueryParser.EntityAttrSpecifiedFilterExprContext ctx) {
		return visitChildren(ctx);
	}
	
	@Override public T visitPrimary(AtlasQueryParser.PrimaryContext ctx) {
		return visitChildren(ctx);
	}
	
	@Override public T visitIdentifier(AtlasQueryParser.IdentifierContext ctx) {
		return visitChildren(ctx);
	}
	
	@Override public T visitListLiteral(AtlasQueryParser.ListLiteralContext ctx) {
		return visitChildren(ctx);
	}
	
	/**
	 * Tokens under any node go to visitTerminal, which by default returns the default result,
	 * null, so a subclass that wants literal values must override this method or visitTerminal.
	 */
	@Override public T visitLiteral(AtlasQueryParser.LiteralContext ctx) {
		return visitChildren(ctx);
	}
}

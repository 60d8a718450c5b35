package com.ibm.analytics.oms.impl.atlas.dsl;

import org.antlr.v4.runtime.ANTLRInputStream;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.RecognitionException;

/*
 * Used for instantiating an AtlasQueryParser
 */
public class DslParser {

	/**
	 * Constructs an AtlasQueryParser instance
	 * @param qry
	 * @return antlr4 parser for DSL queries
	 * @throws RecognitionException
	 */
	public static AtlasQueryParser createParser(String qry) throws RecognitionException {
		// This listener instance is attached to the lexer only; the parser gets its own listener
		// instance.
		AtlasDslErrorListener errorListener = new AtlasDslErrorListener();

		ANTLRInputStream input = new ANTLRInputStream(qry);
		AtlasQueryLexer lexer = new AtlasQueryLexer(input);
		// Only the lexer's default console listener is kept; lexing errors now also throw
		// AtlasDslParseException.
		lexer.addErrorListener(errorListener);

		// create a buffer of tokens pulled from the lexer
		CommonTokenStream tokens = new CommonTokenStream(lexer);
		// create a parser that feeds off the tokens buffer
		AtlasQueryParser parser = new AtlasQueryParser(tokens);
		// The parser keeps ANTLR's default console listener, so a syntax error is printed before
		// this listener throws.
		parser.addErrorListener(new AtlasDslErrorListener());

		// Nothing is parsed yet; errors surface only when the caller invokes a rule method such as
		// query().
		return parser;
	}
}

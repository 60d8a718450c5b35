package com.ibm.analytics.oms.impl.atlas.dsl;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;

/* Custom error listener class for catching parsing errors in the DSL parser
 *
 *
 */
class AtlasDslErrorListener extends BaseErrorListener {
    /**
     * Handle syntax errors
     *
     * @param recognizer
     * @param offendingSymbol
     * @param line
     * @param charPositionInLine
     * @param msg
     * @param e
     * @throws AtlasDslParseException
     */
    public void syntaxError(Recognizer<?, ?> recognizer,
                            Object offendingSymbol,
                            int line,
                            int charPositionInLine,
                            String msg,
                            RecognitionException e) {

        // The text is built up as "...query. line-3, column-7) msg"; note that the closing
        // parenthesis has no opening partner.
        StringBuffer errMessage = new StringBuffer("There was an error parsing query.");
        errMessage.append(" line-" + line + ", column-" + charPositionInLine + ") ");
        errMessage.append(msg);

        // Throwing an unchecked exception stops parsing at the first syntax error instead of
        // letting ANTLR recover and continue.
        throw new AtlasDslParseException(errMessage.toString(), e);
    }
}

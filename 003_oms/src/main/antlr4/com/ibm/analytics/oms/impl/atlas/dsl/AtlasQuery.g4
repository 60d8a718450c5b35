// The Atlas DSL queries the client sends: one or more comma-separated queries, each a source
// (`Type`, `from Type`, `Type where ...`, `Type isa Trait`, `Type has attr`) with an optional
// select clause. The visitor is the checked-in AtlasQueryVisitor: no rule carries a # label.
grammar AtlasQuery;

query : singleQuery (',' singleQuery)* EOF ;

singleQuery : singleQrySrc selectClause? ;

singleQrySrc : srcFilterClause | fromClause whereClause? ;

fromClause : FROM? fromSrc ;

fromSrc : identifier alias? ;

srcFilterClause : (entityTraitFilterExpr | entityAttrSpecifiedFilterExpr) ((AND | OR) expr)* ;

whereClause : WHERE expr ;

selectClause : SELECT selectStmtList ;

selectStmtList : selectStmt (',' selectStmt)* ;

selectStmt : expr alias? ;

alias : AS identifier ;

// "and" and "or" bind alike, from left to right: the rewriter appends "and (<trait filter>)" to a
// where clause, which then holds whatever "or" comes before it.
expr : expr (AND | OR) expr
     | NOT expr
     | entityTraitFilterExpr
     | entityAttrSpecifiedFilterExpr
     | primary (('=' | '!=' | '<' | '<=' | '>' | '>=' | LIKE) primary)?
     ;

entityTraitFilterExpr : identifier ISA identifier ;

entityAttrSpecifiedFilterExpr : identifier HAS identifier ;

primary : identifier ('.' identifier)* | literal | listLiteral | '(' expr ')' ;

identifier : ID ;

listLiteral : '[' (literal (',' literal)*)? ']' ;

literal : STRING | NUMBER | TRUE | FALSE ;

FROM : [fF][rR][oO][mM] ;
WHERE : [wW][hH][eE][rR][eE] ;
SELECT : [sS][eE][lL][eE][cC][tT] ;
AS : [aA][sS] ;
AND : [aA][nN][dD] ;
OR : [oO][rR] ;
NOT : [nN][oO][tT] ;
ISA : [iI][sS][aA]? ;
HAS : [hH][aA][sS] ;
LIKE : [lL][iI][kK][eE] ;
TRUE : [tT][rR][uU][eE] ;
FALSE : [fF][aA][lL][sS][eE] ;
NUMBER : '-'? [0-9]+ ('.' [0-9]+)? ;
STRING : '"' (~["\\] | '\\' .)* '"' | '\'' (~['\\] | '\\' .)* '\'' ;
ID : [a-zA-Z_$] [a-zA-Z0-9_$]* | '`' ~[`]* '`' ;
WS : [ \t\r\n]+ -> skip ;

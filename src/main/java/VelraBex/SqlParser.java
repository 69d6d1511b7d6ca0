/*
 * Turns one SQL text into a SelectStatement in two passes. The constructor splits the whole text
 * into tokens held in three parallel lists (text, start offset and a kind letter), ending with an
 * 'e' token. The parsing methods then walk those lists with the cursor at, descending from
 * statement through or, and and not down to operand, and each consumes tokens through accept,
 * expect and ident. An EXEC call is rewritten as a statement of type EXECUTE whose inputs become a
 * WHERE condition. Any token that does not fit raises an SQLException naming the 1-based position
 * and the word found there.
 */
package VelraBex;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Tokenizer and recursive-descent parser for
 * SELECT * | item [[AS] alias], ... [FROM table [[AS] alias]] [WHERE condition]
 * and EXEC|EXECUTE procedure [Name = literal, ...].
 */
public class SqlParser {
   /**
    * A word in this list is never taken as a bare identifier by isIdent, because the check
    * upper-cases the token first; writing it as [FROM] or "FROM" makes it an identifier again.
    */
   private static final List<String> KEYWORDS = Arrays.asList("SELECT", "FROM", "WHERE", "AND", "OR", "NOT", "IN", "AS", "EXEC", "EXECUTE", "NULL", "TRUE", "FALSE");
   // In the order of ComparisonOperator.
   private static final List<String> OPERATORS = Arrays.asList("=", ">", "<", ">=", "<=");
   /**
    * Kept so that error messages can quote the text starting at a token's offset.
    */
   private final String sql;
   /**
    * texts, starts and kinds are parallel: index i of each describes token i, and at indexes all
    * three at once.
    */
   private final List<String> texts = new ArrayList<>();
   /**
    * Character offset of each token in sql; the end token gets sql.length().
    */
   private final List<Integer> starts = new ArrayList<>();
   // A kind per token: w word, i quoted identifier, s string, n number, p punctuation, e end.
   private final StringBuilder kinds = new StringBuilder();
   /**
    * Index of the next unread token. It never moves past the 'e' token, because accept, ident and
    * operand only advance over word, punctuation, identifier, string or number tokens, so
    * kinds.charAt(at) is always in range.
    */
   private int at;

   /**
    * Scans left to right, and each branch leaves p on the first character after its token; stored
    * text excludes quotes and brackets. An unterminated string or quoted identifier throws at the
    * token's start.
    */
   private SqlParser(String sql) throws SQLException {
      this.sql = sql;
      int n = sql.length();
      int p = 0;
      while(p < n) {
         char c = sql.charAt(p);
         int start = p;
         char kind;
         String text;
         if(Character.isWhitespace(c)) {
            p++;
            continue;
         } else if(c == '\'') {
            StringBuilder sb = new StringBuilder();
            while(true) {
               // Running off the end before a closing quote throws, as with 'abc and nothing after
               // it.
               if(++p >= n) {
                  throw this.error(start);
               }

               // '' inside a string is one quote.
               if(sql.charAt(p) == '\'' && (++p >= n || sql.charAt(p) != '\'')) {
                  // A quote followed by anything but a second quote ends the string, with p just
                  // past it. For 'it''s' the doubled quote leaves p on the second quote, which the
                  // next append keeps, giving it's.
                  break;
               }

               sb.append(sql.charAt(p));
            }

            kind = 's';
            text = sb.toString();
         } else if(c == '[' || c == '"') {
            // [name] ends at the next ] and "name" at the next "; nothing inside is escaped, so
            // [a]]b] stops at the first ].
            int end = sql.indexOf(c == '[' ? ']' : '"', p + 1);
            if(end < 0) {
               throw this.error(start);
            }

            kind = 'i';
            text = sql.substring(p + 1, end);
            p = end + 1;
         } else if(Character.isDigit(c)) {
            while(p < n && Character.isDigit(sql.charAt(p))) {
               p++;
            }

            // One optional fraction is read: 12.5 and 12. both become numbers, while in 1.2.3 the
            // second dot starts a punctuation token. A leading minus is never part of the number.
            if(p < n && sql.charAt(p) == '.') {
               do {
                  p++;
               } while(p < n && Character.isDigit(sql.charAt(p)));
            }

            kind = 'n';
            text = sql.substring(start, p);
         } else if(isWordChar(c)) {
            while(p < n && isWordChar(sql.charAt(p))) {
               p++;
            }

            kind = 'w';
            text = sql.substring(start, p);
         } else {
            // Every other character is a one-character punctuation token, except that <= and >=
            // are joined; <> and != stay two separate tokens.
            p++;
            if((c == '<' || c == '>') && p < n && sql.charAt(p) == '=') {
               p++;
            }

            kind = 'p';
            text = sql.substring(start, p);
         }

         this.add(kind, text, start);
      }

      // The end marker lets the parser inspect kinds.charAt(at) without checking bounds.
      this.add('e', "", n);
   }

   /**
    * One trailing semicolon is optional. Anything left after it, such as a second statement, is an
    * error at that token.
    */
   public static SelectStatement parse(String sql) throws SQLException {
      SqlParser parser = new SqlParser(sql);
      SelectStatement statement = parser.statement();
      parser.accept(";");
      if(parser.kinds.charAt(parser.at) != 'e') {
         throw parser.error();
      }

      return statement;
   }

   private static boolean isWordChar(char c) {
      // '#' counts as a word character, so #DUMMY and x#1 are each one word.
      return Character.isLetterOrDigit(c) || c == '_' || c == '#';
   }

   private void add(char kind, String text, int start) {
      this.kinds.append(kind);
      this.texts.add(text);
      this.starts.add(start);
   }

   private SQLException error(int p) {
      // Position is 1-based and the quoted word runs to the next whitespace. For SELECT x FRM t,
      // FRM is taken as an alias and t is left over at offset 13, giving "Syntax error at position
      // 14 near 't'".
      return new SQLException("Syntax error at position " + (p + 1) + " near '" + this.sql.substring(p).split("\\s+")[0] + "'");
   }

   private SQLException error() {
      return this.error(this.starts.get(this.at));
   }

   /**
    * Only word and punctuation tokens can match, so a quoted [FROM] or the string 'FROM' never
    * counts as the keyword; case is ignored.
    */
   private boolean is(String keyword) {
      char kind = this.kinds.charAt(this.at);
      return (kind == 'w' || kind == 'p') && this.texts.get(this.at).equalsIgnoreCase(keyword);
   }

   private boolean accept(String keyword) {
      if(this.is(keyword)) {
         this.at++;
         return true;
      }

      return false;
   }

   private void expect(String keyword) throws SQLException {
      if(!this.accept(keyword)) {
         throw this.error();
      }
   }

   /**
    * && binds tighter than ||, so a quoted identifier always qualifies, and a word qualifies only
    * if it is not in KEYWORDS.
    */
   private boolean isIdent() {
      char kind = this.kinds.charAt(this.at);
      return kind == 'i' || kind == 'w' && !KEYWORDS.contains(this.texts.get(this.at).toUpperCase());
   }

   private String ident() throws SQLException {
      if(!this.isIdent()) {
         throw this.error();
      }

      return this.texts.get(this.at++);
   }

   private SelectStatement statement() throws SQLException {
      List<Expression> columns = new ArrayList<>();
      // EXEC proc A = 1, B = 'x' becomes the columns *, the table proc, and the condition (A = 1)
      // AND B = 'x'; further inputs nest on the left.
      if(this.accept("EXEC") || this.accept("EXECUTE")) {
         String procedure = this.ident();
         Expression where = null;
         // The inputs become the AND of Name = literal.
         if(this.kinds.charAt(this.at) != 'e' && !this.is(";")) {
            do {
               // Input names get the same shape operand gives a bare column: a FunctionExpression
               // with no table and no argument.
               FunctionExpression name = new FunctionExpression(null, this.ident(), null);
               this.expect("=");
               Expression input = new ComparisonExpression(name, ComparisonOperator.EQUAL, null, this.literal());
               where = where == null ? input : new LogicalExpression(where, LogicalOperator.And, input);
            } while(this.accept(","));
         }

         columns.add(new FunctionExpression(null, "*", null));
         // The procedure name is both the table name and its alias, so looking it up by alias
         // finds it.
         return new SelectStatement(OperationType.EXECUTE, columns, new TableList(List.of(new TableRef(procedure, procedure))), where);
      }

      this.expect("SELECT");
      if(this.accept("*")) {
         columns.add(new FunctionExpression(null, "*", null));
      } else {
         do {
            Expression column = this.operand();
            // An alias follows either AS or directly a non-keyword identifier, so SELECT a b names
            // column a as b; after AS, ident demands an identifier.
            if(this.accept("AS") || this.isIdent()) {
               if(column instanceof LiteralExpression) {
                  column = new LiteralExpression(null, ((LiteralExpression)column).getValue(), this.ident());
               } else {
                  // Any operand that is not a literal is built as a FunctionExpression, so the
                  // cast holds; the node is rebuilt keeping its table, name and argument.
                  FunctionExpression f = (FunctionExpression)column;
                  column = new FunctionExpression(f.getTable(), f.getName(), this.ident(), f.getArgument());
               }
            }

            columns.add(column);
         } while(this.accept(","));
      }

      // Without FROM the statement reads the one-row dummy table.
      TableRef table = new TableRef("#DUMMY", "#DUMMY");
      if(this.accept("FROM")) {
         String name = this.ident();
         // FROM t x and FROM t AS x both give alias x. With no alias the table name is its own
         // alias, since lookups match on aliases.
         table = new TableRef(name, this.accept("AS") || this.isIdent() ? this.ident() : name);
      }

      Expression where = this.accept("WHERE") ? this.or() : null;
      return new SelectStatement(OperationType.SELECT, columns, new TableList(List.of(table)), where);
   }

   /**
    * Precedence from lowest: OR, AND, then NOT and parentheses. Both OR and AND chain to the left,
    * so a OR b OR c is (a OR b) OR c.
    */
   private Expression or() throws SQLException {
      Expression expr = this.and();
      while(this.accept("OR")) {
         expr = new LogicalExpression(expr, LogicalOperator.Or, this.and());
      }

      return expr;
   }

   private Expression and() throws SQLException {
      Expression expr = this.not();
      while(this.accept("AND")) {
         expr = new LogicalExpression(expr, LogicalOperator.And, this.not());
      }

      return expr;
   }

   private Expression not() throws SQLException {
      if(this.accept("NOT")) {
         Expression negated = this.not();
         // NOT NOT x nests two predicates. The inner node is cast to Evaluable, and its parent is
         // pointed back at the new predicate.
         NegatedPredicate predicate = new NegatedPredicate((Evaluable)negated);
         negated.parent = predicate;
         return predicate;
      }

      // A parenthesis here always opens a condition, never an operand, so (a) = 1 fails at the
      // closing parenthesis, which is not an operator.
      if(this.accept("(")) {
         Expression expr = this.or();
         this.expect(")");
         return expr;
      }

      Expression left = this.operand();
      // IN takes only literals, at least one. They are gathered into one InListExpression, which
      // is compared to the left operand with operator IN.
      if(this.accept("IN")) {
         this.expect("(");
         InListExpression list = new InListExpression(null);
         do {
            list.add(this.literal());
         } while(this.accept(","));

         this.expect(")");
         return new ComparisonExpression(left, ComparisonOperator.IN, null, list);
      }

      // The operator's index in OPERATORS selects the ComparisonOperator with the same ordinal, so
      // the two must stay in step; >= is index 3. For a <> b, < is taken and then > fails as the
      // right operand.
      int op = this.kinds.charAt(this.at) == 'p' ? OPERATORS.indexOf(this.texts.get(this.at)) : -1;
      if(op < 0) {
         throw this.error();
      }

      this.at++;
      return new ComparisonExpression(left, ComparisonOperator.values()[op], null, this.operand());
   }

   private Expression literal() throws SQLException {
      // Parses a whole operand and rejects anything that is not a literal, reporting the position
      // where that operand began.
      int start = this.at;
      Expression expr = this.operand();
      if(!(expr instanceof LiteralExpression)) {
         throw this.error(this.starts.get(start));
      }

      return expr;
   }

   // A literal, a column [table.]name, or a call name(operand).
   private Expression operand() throws SQLException {
      // A minus is allowed only directly before a number and is folded into its text: - 5 gives
      // -5, while -x fails at x.
      boolean minus = this.accept("-");
      String text = this.texts.get(this.at);
      char kind = this.kinds.charAt(this.at);
      if(kind == 'n') {
         this.at++;
         return new LiteralExpression(ValueType.NUMBER, minus ? "-" + text : text);
      } else if(minus) {
         throw this.error();
      } else if(kind == 's') {
         this.at++;
         return new LiteralExpression(ValueType.STRING, text);
      } else if(this.accept("NULL")) {
         return new LiteralExpression(SqlValue.nullValue());
      } else if(this.accept("TRUE") || this.accept("FALSE")) {
         // The token text was read before accept, so TRUE and False become true and false.
         return new LiteralExpression(ValueType.BOOLEAN, text.toLowerCase());
      }

      String name = this.ident();
      TableRef table = null;
      // In a.b the qualifier becomes a TableRef with a null name and alias a, so it is matched as
      // an alias.
      if(this.accept(".")) {
         table = new TableRef(null, name);
         name = this.ident();
      }

      Expression argument = null;
      // A call takes exactly one operand: f(x) parses, while f() fails at ) and f(x, y) fails at
      // the comma.
      if(this.accept("(")) {
         argument = this.operand();
         this.expect(")");
      }

      return new FunctionExpression(table, name, argument);
   }
}

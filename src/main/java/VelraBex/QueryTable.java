/*
 * Implemented once per operation; ScriptRunner picks one by its op name.
 */
package VelraBex;

/**
 * An operation a script calls: it reads the context and writes its rows there.
 */
public interface QueryTable {
   void runQuery(QueryContext context) throws ScriptLoadException;

   String describe();
}

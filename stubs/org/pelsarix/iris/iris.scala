/*
 * Stand-in for the IRIS Datalog engine, which no package registry serves. It holds only what
 * IxleNo.model.knowledgeBase calls: a parser for ground facts and conjunctive queries, and a
 * knowledge base that answers such a query over the facts (rules are not evaluated).
 */
package org.pelsarix.iris {

  import org.pelsarix.iris.api.basics.{IPredicate, IQuery, IRule, ITuple}
  import org.pelsarix.iris.api.terms.{ITerm, IVariable}
  import org.pelsarix.iris.storage.IRelation

  class Configuration

  class KnowledgeBase(facts: java.util.Map[IPredicate, IRelation],
                      rules: java.util.List[IRule],
                      configuration: Configuration) {

    /**
     * Fills `bindings` with the query's variables in order of first appearance and answers a
     * relation whose tuples hold their values in that order, each answer once.
     */
    def execute(query: IQuery, bindings: java.util.List[IVariable]): IRelation = {
      val variables = query.literals.flatMap(_.terms.collect { case v: IVariable => v }).distinct
      variables.foreach(bindings.add)

      def unify(terms: List[ITerm], values: List[ITerm], env: Map[IVariable, ITerm]): Option[Map[IVariable, ITerm]] =
        (terms, values) match {
          case (Nil, Nil) => Some(env)
          case ((v: IVariable) :: ts, value :: vs) =>
            env.get(v) match {
              case Some(bound) if bound != value => None
              case _ => unify(ts, vs, env + (v -> value))
            }
          case (t :: ts, value :: vs) => if (t == value) unify(ts, vs, env) else None
          case _ => None
        }

      def solve(literals: List[api.basics.ILiteral], env: Map[IVariable, ITerm]): Iterator[Map[IVariable, ITerm]] =
        literals match {
          case Nil => Iterator(env)
          case literal :: rest =>
            val relation = facts.get(literal.predicate)
            if (relation == null) Iterator.empty
            else relation.tuples.iterator
              .flatMap(tuple => unify(literal.terms, tuple.terms, env))
              .flatMap(solve(rest, _))
        }

      val result = new IRelation
      solve(query.literals, Map.empty).map(env => ITuple(variables.map(env))).distinct.foreach(result.add)
      result
    }
  }
}

package org.pelsarix.iris.api.basics {

  import org.pelsarix.iris.api.terms.ITerm

  /** A predicate is its name and its arity: hasValue/2 and hasValue/4 differ. */
  case class IPredicate(name: String, arity: Int)

  trait IRule

  case class ILiteral(predicate: IPredicate, terms: List[ITerm])

  case class IQuery(literals: List[ILiteral])

  case class ITuple(terms: List[ITerm]) {
    def get(i: Int): ITerm = terms(i)
  }
}

package org.pelsarix.iris.api.terms {

  sealed trait ITerm { def getValue(): Any }

  /** A quoted constant holds its text, a bare number its Int value. */
  case class IConstant(value: Any) extends ITerm { def getValue(): Any = value }

  /** Its value is the variable's name, without the leading `?`. */
  case class IVariable(name: String) extends ITerm { def getValue(): String = name }
}

package org.pelsarix.iris.storage {

  import org.pelsarix.iris.api.basics.ITuple

  class IRelation {
    private var _tuples = Vector.empty[ITuple]
    def tuples: Vector[ITuple] = _tuples
    def add(tuple: ITuple): Unit = _tuples :+= tuple
    def size(): Int = _tuples.size
    def get(i: Int): ITuple = _tuples(i)
  }
}

package org.pelsarix.iris.compiler {

  import org.pelsarix.iris.api.basics.{ILiteral, IPredicate, IQuery, ITuple}
  import org.pelsarix.iris.api.terms.{IConstant, ITerm, IVariable}
  import org.pelsarix.iris.storage.IRelation

  /**
   * Reads facts such as `hasLength('card',2).` and queries such as `?-isPolicy(?p) and
   * enables(?p,'Move').`. Each call to parse replaces what the previous call read.
   */
  class Parser {
    private var facts = new java.util.HashMap[IPredicate, IRelation]
    private var queries = new java.util.ArrayList[IQuery]

    def getFacts(): java.util.Map[IPredicate, IRelation] = facts
    def getQueries(): java.util.List[IQuery] = queries

    def parse(program: String): Unit = {
      facts = new java.util.HashMap[IPredicate, IRelation]
      queries = new java.util.ArrayList[IQuery]
      for (statement <- Parser.split(program, ".").map(_.trim) if statement.nonEmpty) {
        if (statement.startsWith("?-"))
          queries.add(IQuery(Parser.split(statement.drop(2), " and ").map(Parser.literal)))
        else {
          val fact = Parser.literal(statement)
          if (!facts.containsKey(fact.predicate)) facts.put(fact.predicate, new IRelation)
          facts.get(fact.predicate).add(ITuple(fact.terms))
        }
      }
    }
  }

  object Parser {
    /** Splits `text` at each `separator` that stands outside single quotes. */
    def split(text: String, separator: String): List[String] = {
      val parts = List.newBuilder[String]
      var quoted = false
      var start = 0
      var i = 0
      while (i < text.length) {
        if (text(i) == '\'') quoted = !quoted
        if (!quoted && text.startsWith(separator, i)) {
          parts += text.substring(start, i)
          i += separator.length
          start = i
        } else i += 1
      }
      (parts += text.substring(start)).result()
    }

    def literal(text: String): ILiteral = {
      val open = text.indexOf('(')
      if (open < 0) ILiteral(IPredicate(text.trim, 0), Nil)
      else {
        val terms = split(text.substring(open + 1, text.lastIndexOf(')')), ",").map(t => term(t.trim))
        ILiteral(IPredicate(text.substring(0, open).trim, terms.length), terms)
      }
    }

    def term(text: String): ITerm =
      if (text.startsWith("?")) IVariable(text.drop(1))
      else if (text.startsWith("'")) IConstant(text.substring(1, text.length - 1))
      else text.toIntOption.map(IConstant(_)).getOrElse(IConstant(text))
  }
}

/*
 * Each nextToken call that returns true sets the bounds read by tokenStart, tokenEnd and
 * currentToken, so read them only after such a call.
 */
package com.intellij.docker.agent.cli.model

// Splits a parameters string into whitespace-separated tokens, keeping quoted parts together
internal class ParametersListLexer(private val myText: String) {
  private var myTokenStart = -1
  private var myIndex = 0

  val tokenStart: Int
    get() {
      assert(myTokenStart >= 0)
      return myTokenStart
    }

  val tokenEnd: Int
    get() {
      assert(myTokenStart >= 0)
      return myIndex
    }

  val currentToken: String get() = myText.substring(myTokenStart, myIndex)

  fun nextToken(): Boolean {
    var i = myIndex
    while (i < myText.length && myText[i].isWhitespace()) {
      i++
    }

    if (i == myText.length) {
      return false
    }

    myTokenStart = i

    var isInQuote = false
    while (true) {
      val a = myText[i]
      if (!isInQuote && a.isWhitespace()) {
        break
      }

      // A backslash-escaped quote is consumed whole and does not toggle quoting, so it stays
      // inside the token.
      if (a == '\\' && i + 1 < myText.length && myText[i + 1] == '"') {
        i += 2
      }
      else if (a == '"') {
        i++
        isInQuote = !isInQuote
      }
      else {
        i++
      }
      // Reaching the end also ends the token, so an unclosed quote runs to the end of the text.
      if (i >= myText.length) {
        break
      }
    }

    myIndex = i

    return true
  }
}

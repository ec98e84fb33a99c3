/*
 * Turns one line of an ignore-pattern file into a matcher object and tests paths against it.
 * compile trims the line and returns a never-matching matcher for "#" lines. It strips a leading
 * "!" so the result can be wrapped as an exclusion. It then scans the pattern character by
 * character, building a regex string while tracking the simplest matcher kind that can still
 * express the pattern: equality for plain literals, prefix for a trailing "**", suffix for a
 * leading "**", and a cached regex otherwise. match converts each path to forward slashes before
 * the chosen subclass's doMatch runs.
 */
package com.intellij.docker.agent.build

import com.google.common.cache.CacheBuilder
import com.google.common.cache.CacheLoader
import com.google.common.cache.LoadingCache
import com.intellij.docker.agent.build.DockerIgnoreMatcher.MatchResult.*
import org.apache.commons.io.FilenameUtils
import java.util.LinkedList
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import kotlin.reflect.KClass

sealed class DockerIgnoreMatcher {
  protected abstract fun doMatch(path: String): MatchResult

  /**
   * Converts backslashes to "/" and collapses "." and ".." segments, so doMatch implementations
   * only ever see Unix-style paths.
   */
  fun match(path: String): MatchResult {
    val unixStylePath = FilenameUtils.normalize(path, true)
    return doMatch(unixStylePath)
  }

  val isExclusion: Boolean
    get() = this is Exclusion

  enum class MatchResult {
    MATCHED, NOT_MATCHED, EXCLUDED
  }

  /**
   * Compares through testMatchingBy, so one slash is stripped from each end of both strings first;
   * for example suffix "/foo" becomes "foo" and matches "a/b/foo".
   */
  private class BySuffix(private val suffix: String) : DockerIgnoreMatcher() {
    override fun doMatch(path: String): MatchResult {
      return if (testMatchingBy(path, suffix) { p, pt -> p.endsWith(pt) }) {
        MATCHED
      } else {
        NOT_MATCHED
      }
    }
  }

  private class ByRegEx(pattern: String) : DockerIgnoreMatcher() {
    /**
     * Identical pattern strings share one compiled Pattern through the companion cache.
     */
    private val myPatten: Pattern = PATTERN_CACHE.get(pattern)

    override fun doMatch(path: String): MatchResult {
      // matches() tests the whole path, in line with the ^ and $ anchors compile puts around the
      // regex.
      return if (myPatten.matcher(path).matches()) {
        MATCHED
      } else {
        NOT_MATCHED
      }
    }
  }

  private class ByPrefix(private val prefix: String) : DockerIgnoreMatcher() {
    override fun doMatch(path: String): MatchResult {
      return if (path.startsWith(prefix)) {
        MATCHED
      } else {
        NOT_MATCHED
      }
    }
  }

  /**
   * Equality after testMatchingBy trims one slash at each end, so pattern "/foo/" matches path
   * "foo".
   */
  private class ByEquals(val value: String) : DockerIgnoreMatcher() {
    override fun doMatch(path: String): MatchResult {
      return if (testMatchingBy(path, value) { p, pt -> p == pt }) {
        MATCHED
      } else {
        NOT_MATCHED
      }
    }
  }

  /**
   * Used for "#" comment lines, which never match anything.
   */
  private object DummyMatcher : DockerIgnoreMatcher() {
    override fun doMatch(path: String): MatchResult {
      return NOT_MATCHED
    }
  }

  /**
   * Returns EXCLUDED rather than MATCHED so callers can tell a "!" rule that hit apart from a
   * miss.
   */
  private class Exclusion(private val delegate: DockerIgnoreMatcher) : DockerIgnoreMatcher() {
    override fun doMatch(path: String): MatchResult {
      return if (delegate.match(path).isMatched) {
        EXCLUDED
      } else {
        NOT_MATCHED
      }
    }
  }


  companion object {

    fun compile(ignorePattern: String): DockerIgnoreMatcher {
      var pattern = ignorePattern.trim()
      if (pattern.startsWith("#")) return DummyMatcher
      val isExclusion = pattern.startsWith("!")
      if (isExclusion) pattern = pattern.removePrefix("!").trim()

      // Always use the Linux separator
      pattern = pattern.replace("\\", "/")
      // Treat `./foo/bar` as `foo/bar`
      pattern = pattern.removePrefix("./")
      val sep = '/'
      // A queue lets the branches below consume lookahead characters, such as the second "*" and
      // the slash after it, with peek and poll.
      val queue = LinkedList(pattern.toList())
      // Starts as ByEquals and is upgraded as wildcards or brackets appear; only the final value
      // picks the matcher class.
      var matcher: KClass<*> = ByEquals::class
      // The optional leading slash lets both "/foo" and "foo" satisfy the regex.
      var regStr = "^[$sep]?"
      var index = 0
      while (queue.isNotEmpty()) {
        val char = queue.poll()
        when (char) {
          '*'                                   -> when (queue.peek()) {
            '*'       -> {
              queue.poll()
              //Following slash itself is skipped
              if (queue.peek() == sep) queue.poll()
              if (queue.isEmpty()) {
                //a double asterisk at the end matches files and directories
                when (matcher) {
                  ByEquals::class -> matcher = ByPrefix::class
                  else            -> {
                    matcher = ByRegEx::class; regStr += ".*"
                  }
                }
              }
              else {
                matcher = ByRegEx::class
                regStr += "(.*$sep)?"
              }
              if (index == 0) matcher = BySuffix::class
            }
            //a single "*" acts like a wildcard that matches 0 or more characters, but does not match the slash character
            else      -> {
              regStr += "[^$sep]*"
              matcher = ByRegEx::class
            }
          }
          /**
          A question mark acts like a wildcard that matches any single character except a /.
           **/
          '?'                                   -> {
            regStr += "[^${sep}]"
            matcher = ByRegEx::class
          }
          // Brackets are matched literally
          '['                                   -> {
            regStr += escapeChar(char)
            matcher = ByRegEx::class
          }

          ']'                                   -> {
            regStr += escapeChar(char)
            matcher = ByRegEx::class
          }
          // A leading slash is skipped
          sep                                   -> if (index == 0) continue else regStr += char
          // Regex special characters are escaped, everything else is kept as is
          else                                  -> if (char!!.isShouldBeEscaped()) regStr += escapeChar(char) else regStr += char
        }
        index++
      }
      regStr += "$"

      // matcher is only ever assigned these four classes, so the else branch is not reached.
      return when (matcher) {
        ByRegEx::class -> ByRegEx(regStr)
        //remove `**` prefix
        BySuffix::class -> BySuffix(pattern.removePrefix("**"))
        //remove `**` suffix
        ByPrefix::class -> ByPrefix(pattern.removeSuffix("**"))
        ByEquals::class -> ByEquals(pattern)
        else            -> throw IllegalStateException()
      }.let {
        if (isExclusion) Exclusion(it) else it
      }
    }

    /**
     * Shared by all ByRegEx instances: it holds at most 1000 entries, drops one after 10 minutes
     * without access, and compiles the pattern on a miss.
     */
    private val PATTERN_CACHE: LoadingCache<String, Pattern> = CacheBuilder.newBuilder()
      .expireAfterAccess(10, TimeUnit.MINUTES).maximumSize(1000)
      .build(CacheLoader.from { pattern: String? -> Pattern.compile(pattern) })
  }
}

/*
 * Checks five Dockerfile inspections on parsed text. The inspect helper walks every PSI element
 * with the inspection's visitor and returns the problems it collects. The fix helper applies a
 * problem's first offered correction and returns the new file text. Each test first shows text
 * that raises nothing, then names the reported elements by their text, and then checks the
 * corrected text; single() also asserts that exactly one problem was found.
 */
package com.intellij.docker.dockerFile

import com.intellij.docker.dockerFile.DockerFileTestSupport.fix
import com.intellij.docker.dockerFile.DockerFileTestSupport.inspect
import com.intellij.docker.dockerFile.DockerFileTestSupport.parse
import com.intellij.docker.dockerFile.inspections.DockerFileAddOrCopyPathsInspection
import com.intellij.docker.dockerFile.inspections.DockerFileArgumentCountInspection
import com.intellij.docker.dockerFile.inspections.DockerFileAssignmentsInspection
import com.intellij.docker.dockerFile.inspections.DockerFileRunCommandMissingContinuationInspection
import com.intellij.docker.dockerFile.inspections.DockerJsonFormStringLiteralsInspection
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class DockerFileInspectionsTest {
  @Test
  fun `several sources need a folder target, and the fix adds the slash`() {
    val tool = DockerFileAddOrCopyPathsInspection()
    // A target ending in a slash, or a single source, raises nothing.
    assertEquals(0, inspect(tool, parse("COPY a b dir/\nCOPY a dir\n")).size)
    val file = parse("COPY a b dir\n")
    // The problem sits on the target word alone.
    assertEquals(listOf("dir"), inspect(tool, file).map { it.psiElement.text })
    assertEquals("COPY a b dir/\n", fix(file, inspect(tool, file).single()))
    val json = parse("COPY [\"a\", \"b\", \"dir\"]\n")
    // In the JSON form the slash goes inside the quotes of the last element.
    assertEquals("COPY [\"a\", \"b\", \"dir/\"]\n", fix(json, inspect(tool, json).single()))
  }

  @Test
  fun `an instruction taking one argument is reported on its second word`() {
    val tool = DockerFileArgumentCountInspection()
    // These instructions have the word counts they allow, so nothing is reported.
    assertEquals(0, inspect(tool, parse("FROM ubuntu:22.04\nSTOPSIGNAL SIGTERM\nARG A=1\nCOPY a b\n")).size)
    val file = parse("STOPSIGNAL SIGTERM now\nARG A=1 2\n")
    // One problem per instruction, placed on the first word beyond the allowed count.
    assertEquals(listOf("now", "2"), inspect(tool, file).map { it.psiElement.text })
    // COPY with a single word is reported on that word, so too few arguments are reported as well.
    assertEquals(listOf("a"), inspect(tool, parse("COPY a\n")).map { it.psiElement.text })
  }

  @Test
  fun `spaces around an assignment are reported and removed`() {
    val tool = DockerFileAssignmentsInspection()
    // Assignments written without spaces around the equals sign raise nothing.
    assertEquals(0, inspect(tool, parse("ENV A=1\nARG B=2\nLABEL k=v \\\n  l= w\n")).size)
    // A space after the equals sign, or on both sides of it, gives one problem, and the correction
    // removes those spaces.
    listOf("ENV A= 1\n" to "ENV A=1\n", "ARG B = 2\n" to "ARG B=2\n", "LABEL k= v\n" to "LABEL k=v\n").forEach { (text, fixed) ->
      val file = parse(text)
      assertEquals(fixed, fix(file, inspect(tool, file).single()))
    }
  }

  @Test
  fun `a RUN going on at a line without a backslash is reported, and the fix adds the backslashes`() {
    val tool = DockerFileRunCommandMissingContinuationInspection()
    // A backslash continuation, even one running across a comment line, is not reported.
    assertEquals(0, inspect(tool, parse("RUN a \\\n  # note\n  b\nRUN c\n")).size)
    val file = parse("RUN apt-get update\n    apt-get install -y x\n")
    // The problem is placed on the last word of the line that lacks the backslash.
    assertEquals(listOf("update"), inspect(tool, file).map { it.psiElement.text })
    // The correction appends " \" to that line, and the continued line loses its leading spaces.
    assertEquals("RUN apt-get update \\\napt-get install -y x\n", fix(file, inspect(tool, file).single()))
  }

  @Test
  fun `single-quoted strings in the JSON form are errors, and the fix double-quotes them`() {
    val tool = DockerJsonFormStringLiteralsInspection()
    // Double quotes in the JSON form and single quotes in the shell form are both accepted.
    assertEquals(0, inspect(tool, parse("CMD [\"a\", \"b\"]\nRUN echo 'a'\n")).size)
    val file = parse("CMD ['a', \"b\", 'c']\n")
    // Only the first single-quoted literal is reported, yet the one correction below double-quotes
    // every single-quoted literal in the list.
    assertEquals(listOf("'a'"), inspect(tool, file).map { it.psiElement.text })
    assertEquals("CMD [\"a\", \"b\", \"c\"]\n", fix(file, inspect(tool, file).single()))
  }
}

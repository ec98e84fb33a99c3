/*
 * Parses Dockerfile text through the parse helper and checks the PSI tree it yields. The checks
 * cover the absence of error elements, which top-level children are commands, and what the typed
 * command nodes expose: declared names, image name chains, options and file arguments. The last
 * test calls localCopySourcePaths on the file, which lists the sources that COPY and ADD read from
 * the build context.
 */
package com.intellij.docker.dockerFile

import com.intellij.docker.dockerFile.DockerFileTestSupport.parse
import com.intellij.docker.dockerFile.parser.psi.DockerFileAddOrCopyCommand
import com.intellij.docker.dockerFile.parser.psi.DockerFileArgCommand
import com.intellij.docker.dockerFile.parser.psi.DockerFileEnvCommand
import com.intellij.docker.dockerFile.parser.psi.DockerFileFromCommand
import com.intellij.docker.dockerFile.parser.psi.DockerFileHeredocContentBlock
import com.intellij.docker.dockerFile.parser.psi.DockerFileRunCommand
import com.intellij.docker.dockerFile.parser.psi.DockerPsiCommand
import com.intellij.psi.util.PsiTreeUtil
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Test

class DockerFileParserTest {
  @Test
  fun `a multi-stage Dockerfile parses into commands with no error element`() {
    // ${'$'} puts a literal dollar into the raw string, so the FROM line reads ${BASE} AS build;
    // trimIndent strips the shared leading spaces.
    val file = parse("""
      # syntax=docker/dockerfile:1
      ARG BASE=node:18-alpine
      FROM ${'$'}{BASE} AS build
      WORKDIR /app
      COPY package*.json ./
      RUN npm ci && \
          npm run build
      ENV NODE_ENV=production PORT=3000
      FROM nginx:1.25.3 AS runtime
      COPY --from=build /app/dist /usr/share/nginx/html
      EXPOSE 80
      CMD ["nginx", "-g", "daemon off;"]
    """.trimIndent())

    assertFalse(PsiTreeUtil.hasErrorElements(file))
    val commands = file.children.filterIsInstance<DockerPsiCommand>()
    // The syntax comment and the continued RUN line add no command, and the keywords come in file
    // order.
    assertEquals(listOf("ARG", "FROM", "WORKDIR", "COPY", "RUN", "ENV", "FROM", "COPY", "EXPOSE", "CMD"), commands.map { it.keyword.text })
    val froms = commands.filterIsInstance<DockerFileFromCommand>()
    // fromStageDeclaration is null for a FROM without AS, so the non-null assertion holds only
    // because both FROMs here name a stage.
    assertEquals(listOf("build", "runtime"), froms.map { it.fromStageDeclaration!!.declaredName.text })
    // The image reference splits into its parts: nginx:1.25.3 gives nginx and 1.25.3.
    assertEquals(listOf("nginx", "1.25.3"), froms[1].nameChainList.map { it.text })
    assertEquals(listOf("NODE_ENV", "PORT"), commands.filterIsInstance<DockerFileEnvCommand>().single().envRegularDeclarationList.map { it.declaredName.text })
    assertEquals("BASE", commands.filterIsInstance<DockerFileArgCommand>().single().argDeclaration!!.declaredName.text)
    // Index 1 is the second COPY, the one with --from.
    val copy = commands.filterIsInstance<DockerFileAddOrCopyCommand>()[1]
    // The option's identifier is its bare name, without the dashes or the value.
    assertEquals("from", copy.regularOptionList.single().identifier!!.text)
    // --from=build is not counted among the file arguments.
    assertEquals(listOf("/app/dist", "/usr/share/nginx/html"), copy.fileOrUrlList.map { it.text })
  }

  @Test
  fun `a keyword word inside an instruction or its continuation is no new instruction`() {
    // Lower-case onbuild still starts an instruction, hence uppercase() in the comparison; from,
    // copy and the continued run are only words of the RUN.
    val file = parse("RUN echo from copy \\\n    run\nonbuild run echo")
    assertEquals(listOf("RUN", "ONBUILD"), file.children.filterIsInstance<DockerPsiCommand>().map { it.keyword.text.uppercase() })
    assertFalse(PsiTreeUtil.hasErrorElements(file))
  }

  @Test
  fun `a heredoc body stays in the RUN command`() {
    val file = parse("FROM alpine\nRUN <<EOF\nFROM is text here\nEOF\nUSER app\n")
    val run = file.children.filterIsInstance<DockerFileRunCommand>().single()
    // The block keeps its trailing newline; any leading newline is trimmed before the comparison.
    assertEquals("FROM is text here\n", PsiTreeUtil.findChildOfType(run, DockerFileHeredocContentBlock::class.java)!!.text.trimStart('\n'))
    // FROM, RUN and USER: the FROM inside the heredoc is text, not a command.
    assertEquals(3, file.children.filterIsInstance<DockerPsiCommand>().size)
    assertFalse(PsiTreeUtil.hasErrorElements(file))
  }

  @Test
  fun `the copy sources of the build context leave out the destination, other stages and URLs`() {
    val file = parse("FROM a AS b\nCOPY x.txt y.txt /dst/\nCOPY [\"j.json\", \"/d/\"]\nCOPY --from=b /out /o\nADD https://e.org/f /g\n")
    // /dst/ and /d/ are destinations, --from=b reads stage b and the https source is a URL, so
    // only the three context files remain, in order.
    assertEquals(listOf("x.txt", "y.txt", "j.json"), file.localCopySourcePaths())
  }
}

/*
 * Runs two editor jobs on a Dockerfile in a temp project. The first is the host's inlays command,
 * whose printed hint offsets are matched against the stage names. The second is the New Dockerfile
 * action, driven with a hand-built event: the folder is opened as a project, and its PSI directory
 * is supplied through an IdeView in the data context. update runs before the presentation is read,
 * and the created file's first lines are checked against the template output.
 */
package com.intellij.docker.dockerFile

import com.intellij.docker.action.NewDockerfileAction
import com.intellij.docker.runHost
import com.intellij.ide.IdeView
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ex.ProjectManagerEx
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.nio.file.Files
import java.nio.file.Path

/** The editor-side jobs on a Dockerfile in a project folder: the inlay hints through the host, New Dockerfile in a project opened here. */
class DockerFileEditorJobsTest {
  /**
   * Opens the folder as a real project so PSI can resolve its directory.
   */
  private fun open(dir: Path): Project = ProjectManagerEx.getInstanceEx().openProject(dir)

  @Test
  fun `a build hint stands before the name of each FROM-AS stage`() {
    val dir = Files.createTempDirectory("j13-inlay")
    val text = "FROM busybox:local AS build\nRUN true\nFROM build AS test\nFROM busybox\n"
    Files.writeString(dir.resolve("Dockerfile"), text)
    val out = runHost("inlays", "Dockerfile", project = dir).text
    // Each "[inlay] Dockerfile:OFFSET TEXT" line becomes a pair of a character offset in the file
    // text and the hint text.
    val hints = Regex("""\[inlay] Dockerfile:(\d+) (.*)""").findAll(out).map { it.groupValues[1].toInt() to it.groupValues[2] }.toList()
    // indexOf("build") finds the stage name in line one at offset 22 ("FROM busybox:local AS " is
    // 22 chars), and "test" occurs once. The reference to build in the third line and the unnamed
    // last FROM get no hint.
    assertEquals(listOf(text.indexOf("build"), text.indexOf("test")), hints.map { it.first }, out)
    assertTrue(hints[0].second.contains("tooltip(Build build)"), out)
  }

  @Test
  fun `New Dockerfile creates Dockerfile from the template in the selected folder and is then hidden there`() {
    val dir = Files.createTempDirectory("j13-new")
    val project = open(dir)
    // refreshAndFindFileByNioFile makes the VFS see the new temp folder before the PSI lookup;
    // both lookups are non-null asserted.
    val psiDir = PsiManager.getInstance(project).findDirectory(LocalFileSystem.getInstance().refreshAndFindFileByNioFile(dir)!!)!!
    val view = object : IdeView {
      override fun getDirectories() = arrayOf(psiDir)
      override fun getOrChooseDirectory() = psiDir
    }
    val action = NewDockerfileAction()
    // Builds a fresh event each time from a cloned presentation, so the two events do not share
    // state. The data context answers only IDE_VIEW, and update runs on the event before the
    // caller reads it.
    fun event() = AnActionEvent(DataContext { if (LangDataKeys.IDE_VIEW.`is`(it)) view else null }, action.templatePresentation.clone(), "ProjectViewPopup", null)
      .also(action::update)
    val first = event()
    assertTrue(first.presentation.isEnabledAndVisible)
    action.actionPerformed(first)
    val created = Files.readString(dir.resolve("Dockerfile"))
    // The template's LABEL carries the name of the user running the JVM.
    assertTrue(created.startsWith("FROM ubuntu:latest\nLABEL authors=\"${System.getProperty("user.name")}\"\n"), created)
    // Once the folder holds a Dockerfile, the action may no longer be both enabled and visible
    // there.
    assertFalse(event().presentation.isEnabledAndVisible)
  }
}

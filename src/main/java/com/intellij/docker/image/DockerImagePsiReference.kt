/*
 * Builds image references as web references to the image's registry page, choosing the URL form
 * from the parsed repo tag. The text overload parses the string and delegates with no explicit
 * range.
 */
package com.intellij.docker.image

import com.intellij.docker.agent.DockerRepoTag
import com.intellij.openapi.paths.WebReference
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference

interface DockerImagePsiReference : PsiReference {
  companion object {
    fun createDockerImagePsiReference(element: PsiElement,
                                      tag: DockerRepoTag,
                                      textRange: TextRange? = null): DockerImagePsiReference {
      // A non-blank domain selects the custom-registry form: domain, namespace and simple
      // repository name joined by slashes.
      return if (!tag.domain.isNullOrBlank()) {
        object : WebReference(element,
                              textRange,
                              "https://${tag.domain}/${tag.namespace}/${tag.simpleRepositoryName}"), DockerImagePsiReference {
          /**
           * Returning false keeps the platform from treating this reference as an HTTP request
           * target.
           */
          override fun isHttpRequestTarget(): Boolean = false
        }
      }
      else {
        val namespace = tag.namespace
        // Docker Hub paths use the segment _ for images without a namespace and r for namespaced
        // ones, followed by the qualified repository.
        val dockerHubNamespace = if (namespace.isNullOrEmpty()) "_" else "r"
        object : WebReference(element,
                              textRange,
                              "https://registry.hub.docker.com/${dockerHubNamespace}/${tag.qualifiedRepository}"), DockerImagePsiReference {
          override fun isHttpRequestTarget(): Boolean = false
        }
      }
    }

    fun createDockerImagePsiReference(element: PsiElement,
                                      tagText: String): DockerImagePsiReference {
      val parsedTag = DockerRepoTag.fromString(tagText)

      return createDockerImagePsiReference(element, parsedTag)
    }

  }
}

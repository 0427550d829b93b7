/*
 * An annotation processor that reads the Java source of every element carrying one of its
 * annotations and writes one renamed copy per configured target, with the source package relocated
 * to that target's package. A throwaway source file is created and deleted only to learn where the
 * filer writes; seven parents up from it becomes the directory SourceFileHelper reads from, so
 * this must happen before any source is read. Copies are grouped by target name, so names shared
 * between elements of one annotation can be rewritten together before writing.
 */
package org.melmevik.oneconfig.relocator

import java.nio.file.Files
import java.nio.file.Paths
import java.util.UUID
import javax.annotation.processing.AbstractProcessor
import javax.annotation.processing.RoundEnvironment
import javax.annotation.processing.SupportedAnnotationTypes
import javax.lang.model.SourceVersion
import javax.lang.model.element.TypeElement
import javax.tools.Diagnostic
import javax.tools.JavaFileObject

@SupportedAnnotationTypes("org.melmevik.oneconfig.relocator.annotations.*")
class JApRelocator : AbstractProcessor() {
    /**
     * A pending write: the output file, the relocated text, the new simple name and the original
     * simple name, which is used to rewrite references.
     */
    data class Relocation(val output: JavaFileObject, val content: String, val name: String, val originalName: String)

    override fun process(annotations: MutableSet<out TypeElement>, roundEnv: RoundEnvironment): Boolean {
        val filer = processingEnv.filer
        val test = filer.createSourceFile("test"+UUID.randomUUID().toString().replace("-",""))
        val uri = test.toUri()
        val path = Paths.get(uri)
        Files.deleteIfExists(path)
        // Walk up from the generated source file's location to the project directory
        val p = path.parent.parent.parent.parent.parent.parent.parent
        println(p)
        SourceFileHelper.setDir(p)
        for (annotation in annotations) {
            // The !! means an annotation with no entry in Locations.relocations throws here rather
            // than being skipped.
            val target = Locations.relocations.entries.firstOrNull { it.key.qualifiedName!!.also {println(it) } == annotation.qualifiedName.toString().also { println(it) } }!!
            val location = target.value
            val elements = roundEnv.getElementsAnnotatedWith(annotation)
            val (sourcePackage, targets) = location
            val map = LinkedHashMap<String, MutableList<Relocation>>()
            for (element in elements) {
                processingEnv.elementUtils
                val sourceFile = SourceFileHelper.readSourceFile(SourceKind.JAVA, element.toString()) ?: run {
                    processingEnv.messager.printMessage(Diagnostic.Kind.ERROR, "Unable to locate source file for $element")
                    // A missing source stops the whole round and returns false, leaving the
                    // annotations unclaimed.
                    return false
                }
                val originName = element.simpleName.toString().substringAfterLast(".")
                for ((targetName, targetPackage) in targets) {
                    // Example: element a.B with target name X gives the generated class a.B_X.
                    val target2 = "$element" + "_" + targetName
                    val file = processingEnv.filer.createSourceFile(target2, element)
                    val relocated = relocatePackage(sourceFile, sourcePackage, targetPackage)
                    val list = map.getOrDefault(targetName, ArrayList())
                    list.add(Relocation(file, relocated, originName + "_" + targetName, originName))
                    map[targetName] = list
                }
            }
            for ((t, relocations) in map) {
                for (relocation in relocations) {
                    val file = relocation.output
                    var content = relocation.content
                    for (other in relocations) {
                        val oname = other.name
                        val oorigin = other.originalName
                        // The lookarounds stop matches inside longer identifiers: with Foo renamed
                        // to Foo_X, FooBar and $Foo stay unchanged while Foo( becomes Foo_X(.
                        // Returning the name from a lambda keeps any $ in it from being read as a
                        // group reference.
                        content = content.replace(Regex("(?<![\\w$])" + Regex.escape(oorigin) + "(?![\\w$])")) { oname }
                    }
                    file.openWriter().use {
                        it.write(SourceFileHelper.replacePatterns(content, t))
                    }
                }
            }
        }
        /**
         * Returning true claims these annotations for this processor.
         */
        return true
    }

    override fun getSupportedSourceVersion(): SourceVersion = processingEnv.sourceVersion
}

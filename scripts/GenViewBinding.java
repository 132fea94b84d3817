import android.databinding.tool.BaseDataBinder;
import android.databinding.tool.LayoutXmlProcessor;
import android.databinding.tool.store.LayoutInfoInput;
import android.databinding.tool.writer.JavaFileWriter;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.List;

/**
 * Generates ViewBinding classes (like AGP's viewBinding = true) with androidx.databinding:databinding-compiler-common.
 * Run by maven-antrun-plugin (java sourcefile=..., classpath = the plugin's dependencies).
 * Args: RES_DIR APP_PACKAGE OUT_SRC WORK_DIR BINDING_PACKAGE
 * The classes go into BINDING_PACKAGE (the package that the code imports them from), not APP_PACKAGE.databinding.
 */
public class GenViewBinding {
    public static void main(String[] a) throws Exception {
        File res = new File(a[0]), out = new File(a[2]), work = new File(a[3]);
        String pkg = a[1], from = pkg + ".databinding", to = a[4];
        JavaFileWriter writer = new JavaFileWriter() {
            @Override public void writeToFile(String canonicalName, String contents) {
                canonicalName = canonicalName.replace(from + ".", to + ".");
                contents = contents.replace("package " + from + ";", "package " + to + ";");
                File f = new File(out, canonicalName.replace('.', '/') + ".java");
                f.getParentFile().mkdirs();
                try { Files.writeString(f.toPath(), contents); } catch (IOException e) { throw new UncheckedIOException(e); }
            }
            @Override public void deleteFile(String canonicalName) { new File(out, canonicalName.replace('.', '/') + ".java").delete(); }
        };
        File infoDir = new File(work, "layout-info"), stripped = new File(work, "stripped-res");
        deleteTree(work);
        new File(work, "log").mkdirs(); new File(work, "class-info").mkdirs();
        LayoutXmlProcessor processor = new LayoutXmlProcessor(pkg, writer, f -> f, true);
        processor.processResources(new LayoutXmlProcessor.ResourceInput(false, res, stripped), true, false);
        processor.writeLayoutInfoFiles(infoDir);
        infoDir.mkdirs();   // no layout yet: nothing to generate
        LayoutInfoInput.Args args = new LayoutInfoInput.Args(List.of(), List.of(), infoDir, List.of(),
                new File(work, "class-info"), new File(work, "log"), pkg, false, null, true, true, false);
        new BaseDataBinder(new LayoutInfoInput(args), (p, n) -> pkg).generateAll(writer);
    }

    static void deleteTree(File f) {
        File[] kids = f.listFiles();
        if (kids != null) for (File k : kids) deleteTree(k);
        f.delete();
    }
}

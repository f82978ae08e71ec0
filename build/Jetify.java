// Build tool (build/resources.sh runs it): rewrites a jar compiled against the old android.support
// fragment classes onto their androidx names, as Android's own build does for such libraries, and
// writes the classes into a folder. Usage: java -cp asm.jar:asm-commons.jar Jetify.java IN.jar OUTDIR
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;
import org.objectweb.asm.*;
import org.objectweb.asm.commons.*;

public class Jetify {
	private static final Map<String, String> MOVED = new HashMap<>();
	static {
		for (String name : new String[] {"Fragment", "FragmentActivity", "FragmentManager", "FragmentTransaction"}) {
			MOVED.put("android/support/v4/app/" + name, "androidx/fragment/app/" + name);
		}
	}

	public static void main(String[] args) throws IOException {
		Remapper remapper = new SimpleRemapper(MOVED);
		Path out = Paths.get(args[1]);
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]))) {
			for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
				if (e.isDirectory() || e.getName().startsWith("META-INF/")) {
					continue;
				}
				byte[] bytes = in.readAllBytes();
				if (e.getName().endsWith(".class")) {
					ClassReader reader = new ClassReader(bytes);
					ClassWriter writer = new ClassWriter(0);
					reader.accept(new ClassRemapper(writer, remapper), 0);
					bytes = writer.toByteArray();
				}
				Path target = out.resolve(e.getName());
				Files.createDirectories(target.getParent());
				Files.write(target, bytes);
			}
		}
	}
}

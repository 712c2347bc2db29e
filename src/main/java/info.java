/*
 * Prints and returns attributes from the manifest of the jar this class was loaded from. init
 * finds the URL of the class file itself, cuts it at the jar "!" separator and appends the
 * manifest path, then loads the result into the shared static manifest. Every public method calls
 * init first, so each call reads the manifest again.
 */
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

public class info
{
  private static Manifest manifest;

  public static void main(String[] args)
    throws IOException
  {
    init();
    Attributes attr = manifest.getMainAttributes();

    String createBy = attr.getValue("Created-By");
    String appVersion = attr.getValue("App-Version");
    String servicePack = attr.getValue("Service-Pack");
    System.out.println("App-Version:" + appVersion);
    System.out.println("Service-Pack:" + servicePack);

    System.out.println("Created-By:" + createBy);
  }

  public static void init()
    throws IOException
  {
    Class clazz = info.class;
    String className = clazz.getSimpleName() + ".class";
    String classPath = clazz.getResource(className).toString();
    // Outside a jar there is no manifest to load, so the entries read as null.
    if (!classPath.startsWith("jar")) {
      manifest = new Manifest();
      return;
    }
    // For example, a URL ending in app.jar!/info.class becomes one ending in
    // app.jar!/META-INF/MANIFEST.MF. The +1 keeps the "!".
    String manifestPath = classPath.substring(0, classPath.lastIndexOf("!") + 1) + "/META-INF/MANIFEST.MF";
    System.out.println(manifestPath);
    // try-with-resources closes the stream once the Manifest has been read.
    try (InputStream in = new URL(manifestPath).openStream()) {
      manifest = new Manifest(in);
    }
  }

  public static String getVersion()
    throws IOException
  {
    init();
    Attributes attr = manifest.getMainAttributes();

    String appVersion = attr.getValue("App-Version");

    return appVersion;
  }

  public static String getServicePack()
    throws IOException
  {
    init();
    Attributes attr = manifest.getMainAttributes();

    String servicePack = attr.getValue("Service-Pack");

    return servicePack;
  }
}

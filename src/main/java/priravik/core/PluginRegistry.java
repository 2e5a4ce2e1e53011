package priravik.core;

import file.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.StringTokenizer;

/**
 * Maintains a list of Plugins that are downloaded via the Control Server.
 */
public class PluginRegistry {

    private RTAPlugin[] plugins;

    public PluginRegistry() {
        super();
        plugins = new RTAPlugin[0];
    }

    public void refreshPlugins(String plugins2) {
        //format of plugins string: name=hash,name=hash,...

        StringTokenizer st = new StringTokenizer(plugins2, "\t,");
        String[] names = new String[st.countTokens()];
        String[] hashes = new String[st.countTokens()];
        for(int i = 0; i < names.length; i++) {
            String curPlugin = st.nextToken();
            int x = curPlugin.indexOf('=');
            if(x > 0) {
                names[i] = curPlugin.substring(0, x);
                hashes[i] = curPlugin.substring(x + 1);
            }
        }

        for(int i = 0; i < names.length; i++) {
            if(names[i] == null || "".equals(names[i])) continue;
            RTAPlugin plugin = findPlugin(names[i]);
            if(plugin == null || !hashes[i].equals(plugin.getHash())) {

                //remove current version
                removePlugin(names[i]);

                //delete old jars
                deleteOldJars(names[i]);

                //install new version
                installPlugin(names[i], hashes[i]);

                plugin = findPlugin(names[i]);
                if(plugin == null) {
                    Boot.log("Refreshed plugin: failure, plugin=" + names[i]);
                } else {
                    Boot.log("Refreshed plugin: success, plugin=" + plugin.getName() + ", hash=" + plugin.getHash());
                }
            }
        }
    }

    public RTAPlugin findPlugin(String name) {
        for(int i = 0; i < plugins.length; i++) {
            if(plugins[i].getName().equals(name)) {
                return plugins[i];
            }
        }
        return null;
    }

    public RTAPlugin[] getPlugins() {
        return plugins;
    }

    private void deleteOldJars(String pluginName) {
        File f = Boot.getCacheDir();
        String[] files = f.list();
        for(int i = 0; files != null && i < files.length; i++) {
            if(files[i].startsWith(pluginName + "-") &&
                    files[i].endsWith(".jar")) {
                new File(f, files[i]).delete();
            }
        }
    }

    private void installPlugin(String pluginName, String hash) {
        File f = new File(Boot.getCacheDir(), pluginName + "-" + hash + ".jar");
        if(!f.exists()) {
            downloadPlugin(pluginName, f);
        }
        if(!f.exists()) {
            Boot.log("ERROR: Cannot add plugin: " + pluginName + " (#" + hash + ") - could not download the Jar file");
        } else {
            try {
                ArchiveClassLoader loader = new ArchiveClassLoader(f, pluginName);
                Class c = loader.loadClass("rtaplugins." + pluginName + "." + pluginName);
                RTAPlugin plugin = (RTAPlugin)c.getConstructor().newInstance();
                plugin.setHash(hash);
                synchronized(plugins) {
                    RTAPlugin[] temp = new RTAPlugin[plugins.length + 1];
                    System.arraycopy(plugins, 0, temp, 0, plugins.length);
                    temp[temp.length-1] = plugin;
                    plugins = temp;
                }
            } catch(Throwable t) {
                Boot.log("Could not load plugin " + pluginName + ": " + t.toString());
            }
        }
    }

    private void removePlugin(String pluginName) {
        // See if we already have the plugin name.  If so, delete it
        synchronized(plugins) {
            for(int i = 0; i < plugins.length; i++) {
                if(plugins[i].getName().equals(pluginName)) {
                    RTAPlugin temp[] = new RTAPlugin[plugins.length - 1];
                    if(i > 0) {
                        System.arraycopy(plugins, 0, temp, 0, i);
                    }
                    if(plugins.length > i + 1) {
                        System.arraycopy(plugins, i + 1, temp, i, plugins.length - i - 1);
                    }
                    plugins = temp;
                    break;
                }
            }
        }
    }

    private void downloadPlugin(String name, File f) {
        URL url = null;

        try {
            url = new URL("http://" + Boot.getServerAddress() + Boot.getContextPath() + "/rta/plugin?plugin=" + name);
        } catch(Exception e) {
        }

        byte[] bytes = (url == null) ? null : FileUtil.download(url);
        if(bytes != null) {
            f.delete();
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(f);
                fos.write(bytes);
            } catch(Exception e) {
                Boot.log("Error writing plugin file: " + f + ": " + e.toString());
            } finally {
                try {
                    fos.close();
                } catch(Exception e) {
                }
            }
        }
    }
}

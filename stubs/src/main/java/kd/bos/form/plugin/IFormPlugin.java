// Stand-in for the host platform's IFormPlugin, written from this project's calls: a form plug-in.
package kd.bos.form.plugin;

public interface IFormPlugin {
}

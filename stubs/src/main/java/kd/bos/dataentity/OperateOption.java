// Stand-in for the host platform's OperateOption, written from this project's calls: the options an
// operation runs with. The project only hands it on, so it holds nothing.
package kd.bos.dataentity;

public class OperateOption {
}

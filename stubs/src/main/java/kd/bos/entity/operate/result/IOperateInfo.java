// Stand-in for the host platform's IOperateInfo, written from this project's calls: one error of an
// operation, by its message.
package kd.bos.entity.operate.result;

public interface IOperateInfo {

    String getMessage();
}

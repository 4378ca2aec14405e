// Stand-in for the sibling module's EffectiveEntityVo, written from this project's calls: the base of
// EffectiveEntityVoExt; this project calls none of its members.
package kd.wtc.wtbs.business.model;

import java.io.Serializable;

public class EffectiveEntityVo implements Serializable {

    private static final long serialVersionUID = 1L;
}

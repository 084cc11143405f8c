/*
 * Keeps one shared training session, reached through instance, whose time drops by one on each
 * timeLess call until isFinish turns true.
 */
package lanvavel.mabimbo.android.models.Entities

class Training private constructor() {
    var time: Int = 0
    var duration: Int = 0
    var title: String = ""
    var description: String = ""
    var info: String = ""
    var stateCode: Int = -1

    companion object {
        private var _instance: Training? = null
        val STATE_CODE_SPORT = 1
        val STATE_CODE_LIBRARY = 3

        val instance: Training
            get() {
                if (_instance == null) {
                    _instance = Training()
                }

                return _instance ?: Training()
            }
    }

    /**
     * Time 1 becomes 0 after one timeLess call, which counts as finished.
     */
    val isFinish: Boolean
        get() = time <= 0

    fun timeLess() {
        time--
    }
}

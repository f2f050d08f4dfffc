package core

object UnitValue {
    val INSTANCE = Unit
}

package recipe

/** One recipe of the connectivity assistant: its result is given when all allOf rules and any anyOf rule hold. */
class RecipeItem(val allOf: List<RecipeRule>, val anyOf: List<RecipeRule>, val result: AssistantResult?)

/** The assistant's recipes in the SDK settings (settings.recipes.group.items). */
class RecipeSettings(val group: RecipeGroup = RecipeGroup())

class RecipeGroup(val items: List<RecipeItem> = emptyList())

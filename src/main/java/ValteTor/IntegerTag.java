package ValteTor;

// Class IntegerTag
class IntegerTag extends IntegerType
{

}

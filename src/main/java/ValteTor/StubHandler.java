package ValteTor;

public class StubHandler extends NullKeyHandler implements KeyHandlerApi
{
}
